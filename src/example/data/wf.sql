insert into t_wf_confcenter values (600, 'extraApprovalPlugins', 'global', '{"creditcontrol":{"appids":"AP"}}');
insert into t_wf_proctpl values ('PROCTPL_20230627_0005', 0), ('PROCTPL_20230626_0002', 0), ('PROCTPL_20230627_0007', 0), ('PROCTPL_20230627_0006', 0), ('PROCTPL_CUSTOM_0001', 0);
