-- Tablas propias del framework (H2). Corre en cada conexion nueva: solo
-- "if not exists" y "merge".
create table if not exists msc_role (
  msc_role_id integer primary key,
  rolename varchar(50) not null
);
create table if not exists msc_user (
  userid varchar(50) primary key,
  user_password varchar(64) not null,
  password_date date,
  msc_role_id integer not null references msc_role(msc_role_id)
);
create table if not exists portal_user (
  userid varchar(50) primary key,
  fullname varchar(100),
  email varchar(100)
);
create table if not exists active_sessions (
  session_id varchar(100),
  userid varchar(50),
  start_date date,
  start_time varchar(12),
  remote_addr varchar(50),
  uri varchar(500)
);
create table if not exists login_history (
  userid varchar(50),
  login_date date,
  login_time varchar(12),
  user_agent varchar(500),
  mes integer,
  dia integer,
  ano integer,
  hora integer,
  remote_addr varchar(50),
  uri varchar(500)
);
create table if not exists mvc_profile (
  thread_id integer,
  uri varchar(500),
  log_date date,
  log_time varchar(12),
  start_time varchar(12),
  time_loadsecurity integer,
  time_prepareaction integer,
  time_buildrequest integer,
  time_verifyauth integer,
  time_modelcreate integer,
  time_modelexec integer,
  time_viewcreate integer,
  time_viewexec integer,
  time_readform integer,
  total_time integer
);
-- tabla de logs_sql/mvc_profile.sql (enable-perflog)
create table if not exists perf_log (
  log_date date,
  log_time varchar(12),
  log_timestamp varchar(12),
  task varchar(500),
  thread_id integer,
  elapsed_time integer,
  free_memory decimal(20,10),
  mes integer,
  dia integer,
  ano integer,
  hora integer
);
create table if not exists sequence_numbers (
  table_name varchar(50) primary key,
  next_id integer not null
);
-- la accion de ejemplo (/action/example)
create table if not exists example_item (
  id integer primary key,
  name varchar(50),
  price decimal(10,2),
  created date
);
merge into example_item key (id) values (1, 'Lapiz', 1.50, date '2024-01-15');
merge into example_item key (id) values (2, 'Cuaderno', 12.00, date '2024-02-20');
merge into example_item key (id) values (3, 'Regla', 3.25, date '2024-03-05');
