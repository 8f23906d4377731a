/*
 * Before an upgrade's SQL runs, this sets the organization of four preset workflow templates in
 * the wf database to the root organization, inside a transaction of its own, and reports the
 * outcome in an UpgradeResult.
 */
package kd.fi.fircm.upgradeservice;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class WfTemplateUpgradeServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // Only one of the two branches below fills this in; the ver, iteration, dbKey and
        // sqlFileName arguments are never read.
        UpgradeResult result = new UpgradeResult();
        //获取根组织
        long orgId = OrgUnitServiceHelper.getRootOrgId();
        // requiresNew opens a separate transaction, so after markRollback the update is undone
        // when the handle closes.
        try (TXHandle h = TX.requiresNew("fircm_update_wf_template")) {
            try {
                //将预置流程模板的组织设置为根组织id
                DB.execute(DBRoute.of("wf"), "update t_wf_proctpl set forgid = ? where "
                        + "fnumber in ('" + "PROCTPL_20230627_0005" + "','" + "PROCTPL_20230626_0002" + "','"
                        + "PROCTPL_20230627_0007" + "','" + "PROCTPL_20230627_0006" + "');", new Object[]{orgId});
                //设置日志
                result.setLog("Successfully upgraded the workflow preset template root organization.");
                //升级工作流预置模板根组织成功
                result.setSuccess(true);
            } catch (Exception e) {
                //回滚事务
                h.markRollback();
                //升级工作流预置模板根组织失败
                result.setSuccess(false);
                //报错信息
                result.setErrorInfo(e.getMessage());
                //设置日志
                result.setLog("Upgrade of workflow preset template root organization failed.");
            }
        }
        // Failures of the update reach the caller only through this result, but the
        // root-organization lookup sits outside the catch, so its exceptions still propagate.
        return result;
    }
}
