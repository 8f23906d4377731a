/*
 * Before the upgrade SQL runs, this fills in the organization on credit-file rows that have none,
 * using each user's main organization. beforeExecuteSqlWithResult collects user ids from
 * t_tk_creditfiles through getCreditFileUserIds and asks UserServiceHelper for their main
 * organization ids. buildParamList turns each user-to-organization entry into an (organization,
 * user) pair, and updateCreditFiles applies all pairs in one batch. An empty user list or no
 * usable pairs ends early with a success result. A failing batch update gives an error result.
 */
package kd.fi.fircm.upgradeservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.ExceptionUtils;

public class CreditFileOrgUpgradeServiceImpl implements IUpgradeService {

    /**
     * Rows with forg = 0 have no organization yet; only those are updated. Rows in status 'D' are
     * skipped by both the query and the update.
     */
    private static final String QUERY_SQL0 = "select fuser from t_tk_creditfiles where forg = 0 and fstatus != 'D'";
    /**
     * Parameters bind in the order forg then fuser, which is why buildParamList puts the
     * organization id first. Repeating forg = 0 here means a row that already has an organization
     * is left alone.
     */
    private static final String UPDATE_SQL1 = "update t_tk_creditfiles set forg = ? where fuser = ? and forg = 0 and fstatus != 'D'";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // 根据人员ID查询用户默认组织
        List<Long> userIds = getCreditFileUserIds();
        if (userIds.isEmpty()) {
            return buildSuccessResult();
        }
        // The ids are passed on as collected, with no deduplication here.
        List<Map<Long, Long>> userMainOrgIds = UserServiceHelper.getUserMainOrgId(userIds);
        // 更新组织
        List<Object[]> paramList = buildParamList(userMainOrgIds);
        if (CollectionUtils.isEmpty(paramList)) {
            return buildSuccessResult();
        }
        return updateCreditFiles(paramList);
    }

    private UpgradeResult updateCreditFiles(List<Object[]> paramList) {
        // 批量更新组织
        try {
            // All pairs go to the ssc route in one batch. Any exception becomes an error result
            // carrying the full stack trace text.
            DB.executeBatch(DBRoute.of("ssc"), UPDATE_SQL1, paramList);
        } catch (Exception e) {
            return buildErrorResult(ExceptionUtils.getExceptionStackTraceMessage(e));
        }
        return buildSuccessResult();
    }

    private List<Object[]> buildParamList(List<Map<Long, Long>> userMainOrgIds) {
        List<Object[]> paramList = new ArrayList<Object[]>(8);
        if (CollectionUtils.isEmpty(userMainOrgIds)) {
            return paramList;
        }
        // Each map is read as user id to main organization id. Entries without an organization are
        // dropped, so forg is never set to null, and those users keep forg = 0.
        for (Map<Long, Long> userInfoMap : userMainOrgIds) {
            if (userInfoMap == null || userInfoMap.isEmpty()) {
                continue;
            }
            for (Map.Entry<Long, Long> entry : userInfoMap.entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                Object[] paramArr = new Object[2];
                paramArr[0] = entry.getValue();
                paramArr[1] = entry.getKey();
                paramList.add(paramArr);
            }
        }
        return paramList;
    }

    private UpgradeResult buildSuccessResult(){
        UpgradeResult result = new UpgradeResult();
        result.setLog("Credit file upgrade success.");
        result.setSuccess(true);
        return result;
    }

    private UpgradeResult buildErrorResult(String errorInfo){
        UpgradeResult result = new UpgradeResult();
        result.setErrorInfo(errorInfo);
        result.setLog("Credit file upgrade error.");
        result.setSuccess(false);
        return result;
    }

    // 查询报账信用 用户id列表
    private List<Long> getCreditFileUserIds(){
        // The query key is the class's string form plus the method label, and the query adds the
        // suffix _0.
        String algoKey = this.getClass() + "beforeExecuteSqlWithResult()";
        List<Long> userIds = new ArrayList<Long>(8);
        try(DataSet resultSet = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"), QUERY_SQL0)){
            if (resultSet == null || resultSet.isEmpty()) {
                return userIds;
            }
            while (resultSet.hasNext()) {
                Row row = resultSet.next();
                userIds.add((Long)row.get("fuser"));
            }
            return userIds;
        }
    }

}
