select id, name, price, created from example_item where id >= @id@ order by id
