insert into t_bas_sysparaconsole values (500, '1ZH12M=M8H7O');
insert into t_bas_sysparameter values (500, '{"creditlevelcontrol":true}');
