-- Users 1001 and 1002 have a main organization, 1003 has none; the file in status D stays as it is.
insert into t_tk_creditfiles values (1, 1001, 0, 'C', ''), (2, 1002, 0, 'C', 'Checked'), (3, 1003, 0, 'C', ' '), (4, 1001, 0, 'D', '');
insert into t_tk_creditfiles_l values (1, 'zh_CN', '信用档案已更正'), (1, 'en_US', 'Credit file corrected'), (3, 'en_US', 'Only in English');
insert into t_tk_paramcontrol values ('creditFilesExecTime', '02:00'), ('creditExcuteRecord', 'It''s done');
insert into t_fircm_creditarg values (10, 'em_expensebill', 'C', '1', '', 'Employee'), (11, 'ap_payablebill', 'C', '1', 'Payable', ' '), (12, 'xx_nometabill', 'C', '1', 'x', 'x');
insert into t_fircm_creditarg_l values (10, 'zh_CN', '费用报销信用', '员工'), (11, 'zh_CN', '应付信用', '供应商');
insert into t_fircm_creditappeal values (20, '');
insert into t_fircm_creditappeal_l values (20, 'zh_CN', '财务经理');
insert into t_tk_creditlevel values (30, 'A', ' ');
insert into t_tk_creditlevel_l values (30, 'zh_CN', 'A', '信用良好');
