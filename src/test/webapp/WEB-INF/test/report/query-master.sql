select id, customer, total from orders order by id
