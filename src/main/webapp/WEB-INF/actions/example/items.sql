select id, name, price, created from example_item order by id
