/*
 * After the upgrade SQL runs, this moves two credit settings, the execution time and the execution
 * record, from t_tk_paramcontrol on the ssc route into the JSON stored for one system parameter on
 * the sys route, then deletes the source rows. afterExecuteSqlWithResult reads both values, loads
 * the parameter's JSON and id with getCreditSysParam, merges the values in buildUpdateSql, and
 * passes the finished statement to transferFircmParam. A missing setting or a missing system
 * parameter stops the run with a fail result before anything is written. The delete is attempted
 * only after the update succeeds.
 */
package kd.fi.fircm.upgradeservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.StringUtils;

public class FircmAppParamTransferServiceImpl implements IUpgradeService {

    private static final String QUERY_SQL0 = "select fparamvalue from t_tk_paramcontrol where fparamname ='creditFilesExecTime'";
    private static final String QUERY_SQL1 = "select fparamvalue from t_tk_paramcontrol where fparamname ='creditExcuteRecord'";
    /**
     * Joins the console to its parameters by fparamid = a.fid for one fixed app id. Only the first
     * row returned is used.
     */
    private static final String QUERY_SQL2 = "select b.fdata,b.fparamid from t_bas_sysparaconsole a,t_bas_sysparameter b where a.fappid ='1ZH12M=M8H7O' and b.fparamid =a.fid";
    /**
     * Filled by String.format: the first slot takes the merged JSON and the second the parameter
     * id, both inside quoted literals.
     */
    private static final String UPDATE_SQL = "update t_bas_sysparameter set fdata ='%1$s' where fparamid ='%2$s'";
    private static final String DELETE_SQL = "delete from t_tk_paramcontrol where fparamname in ('creditFilesExecTime','creditExcuteRecord')";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        String algoKey = this.getClass() + ".afterExecuteSqlWithResult()";
        String creditFilesExecTime = getCreditFilesExecTime(algoKey);
        String creditExcuteRecord = getCreditExcuteRecord(algoKey);
        // Both readers return an empty string when no row exists, so this catches a missing
        // setting. A null column value arrives as the text "null" and passes this check.
        if (StringUtils.isEmpty(creditExcuteRecord) || StringUtils.isEmpty(creditFilesExecTime)){
            return getFailResult("creditExcuteRecord or creditFilesExecTime is empty");
        }
        List<String> creditSysParam = getCreditSysParam(algoKey);
        if (creditSysParam == null || creditSysParam.isEmpty()){
            return getFailResult("creditSysParam is empty");
        }
        // 修改系统参数
        String updateSql = buildUpdateSql(creditSysParam, creditFilesExecTime, creditExcuteRecord);
        return transferFircmParam(updateSql);
    }

    private String buildUpdateSql(List<String> creditSysParam, String creditFilesExecTime,String creditExcuteRecord){
        // Index 0 is fdata and index 1 is fparamid, in the order getCreditSysParam adds them. The
        // caller has already ruled out an empty list.
        String paramJsonStr = creditSysParam.get(0);
        String paramId = creditSysParam.get(1);
        JSONObject paramJsonObj = JSON.parseObject(paramJsonStr);
        // A null or empty stored value parses to null and starts from an empty object.
        if (paramJsonObj == null) {
            paramJsonObj = new JSONObject();
        }
        // The two lower-case keys overwrite any values already stored under them, and other keys
        // are kept. For example, {"a":1} becomes an object holding a plus creditfilesexectime and
        // creditexcuterecord.
        paramJsonObj.put("creditfilesexectime", creditFilesExecTime);
        paramJsonObj.put("creditexcuterecord", creditExcuteRecord);
        String json = JSON.toJSONString(paramJsonObj);
        // 单引号转义后再拼入SQL字面量
        return String.format(UPDATE_SQL, json.replace("'", "''"), paramId.replace("'", "''"));
    }

    private List<String> getCreditSysParam(String algoKey){
        try(final DataSet resultSet = DB.queryDataSet(algoKey + "_3", DBRoute.of("sys"), QUERY_SQL2)){
            List<String> creditSysConfigList = new ArrayList<>(8);
            // Returns either an empty list or exactly two strings. The + "" conversion turns a
            // null column into the text "null".
            if (resultSet.hasNext()) {
                Row next = resultSet.next();
                creditSysConfigList.add(next.get("fdata") + "");
                creditSysConfigList.add(next.get("fparamid") + "");
            }
            return creditSysConfigList;
        }
    }

    private String getCreditFilesExecTime(String algoKey) {
        try(final DataSet resultSet = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"), QUERY_SQL0)){
            if (resultSet.hasNext()) {
                Row next = resultSet.next();
                return next.get("fparamvalue") + "";
            }
            return "";
        }
    }
    private String getCreditExcuteRecord(String algoKey) {
        try(final DataSet resultSet = DB.queryDataSet(algoKey + "_1", DBRoute.of("ssc"), QUERY_SQL1)){
            if (resultSet.hasNext()) {
                Row next = resultSet.next();
                return next.get("fparamvalue") + "";
            }
            return "";
        }
    }

    private UpgradeResult transferFircmParam(String updateSql) {
        // The update runs in its own new transaction, which ends before the delete begins. On
        // failure it is marked for rollback and the method returns at once, so the source rows are
        // not deleted.
        try(TXHandle tx = TX.requiresNew("update_sys_fircm_param")){
            try {
                // 执行更新语句
                DB.execute(DBRoute.of("sys"), updateSql);
            } catch (Throwable e) {
                tx.markRollback();
                return getFailResult(e.getMessage());
            }
        }
        // The delete has a separate transaction, so a failure here rolls back only the delete and
        // leaves the finished update in place.
        try(TXHandle tx = TX.requiresNew("delete_ssc_fircm_param")){
            try {
                // 执行删除语句
                DB.execute(DBRoute.of("ssc"), DELETE_SQL);
            } catch (Throwable e) {
                tx.markRollback();
                return getFailResult(e.getMessage());
            }
        }
        return getSuccessResult();
    }

    private UpgradeResult getSuccessResult(){
        UpgradeResult result = new UpgradeResult();
        result.setLog(ResManager.loadKDString("报账信用参数迁移完成", "FircmAppParamTransferServiceImpl_0", "fi-fircm-upgradeservice"));
        result.setSuccess(true);
        return result;
    }
    /**
     * Serves both validation failures and database errors, so the error info holds either a fixed
     * message or the exception message.
     */
    private UpgradeResult getFailResult(String errorInfo){
        UpgradeResult result = new UpgradeResult();
        result.setErrorInfo(errorInfo);
        result.setLog(ResManager.loadKDString("报账信用参数迁移失败", "FircmAppParamTransferServiceImpl_1", "fi-fircm-upgradeservice"));
        result.setSuccess(false);
        return result;
    }

}
