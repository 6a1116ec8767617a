select name, price from example_item order by id
