insert into active_sessions (session_id, userid, start_date, start_time, remote_addr, uri) values ('%1', '%2', {d '@d@'}, '%3', '%4', '%5')
