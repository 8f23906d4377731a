create table if not exists t_wf_confcenter (fid bigint, fkey varchar, ftype varchar, fvalue varchar);
create table if not exists t_wf_proctpl (fnumber varchar, forgid bigint);
