create table if not exists t_bas_sysparaconsole (fid bigint, fappid varchar);
create table if not exists t_bas_sysparameter (fparamid bigint, fdata varchar);
