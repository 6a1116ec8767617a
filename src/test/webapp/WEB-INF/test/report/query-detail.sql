select product, amount from order_line where order_id = @id@ order by product
