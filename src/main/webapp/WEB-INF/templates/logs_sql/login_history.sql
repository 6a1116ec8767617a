insert into login_history (userid, login_date, login_time, user_agent, mes, dia, ano, hora, remote_addr, uri) values ('%1', {d '%2'}, '@ts@', '%3', %4, %5, %6, %7, '%8', '%9')
