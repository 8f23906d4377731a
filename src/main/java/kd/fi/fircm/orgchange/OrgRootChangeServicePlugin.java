/*
 * Answers a root-organization reset event with a check report. returnCheckReport parses the
 * event's JSON variables and copies the subscription id and change record id into the report. When
 * sync views are present, doReturnCheckReport takes the old and new root ids from the first view
 * with id 01 or 15 and asks BaseDataServiceHelper for records that need attention. The report ends
 * as P with a pass text when nothing is found or there are no sync views. It ends as W with a
 * warning text when records are found, with those records attached as details, or when the check
 * throws.
 */
package kd.fi.fircm.orgchange;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Objects;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.event.AbstractOrgChangeEventServicePlugin;
import kd.bos.org.model.OrgChangeCheckDetail;
import kd.bos.org.model.OrgChangeCheckReport;
import kd.bos.orm.util.CollectionUtils;

/**
 * 重置根组织时检查旧根组织创建的非私有基础资料
 */
public class OrgRootChangeServicePlugin extends AbstractOrgChangeEventServicePlugin {

    private static final Log log = LogFactory.getLog(OrgRootChangeServicePlugin.class);

    @Override
    protected OrgChangeCheckReport handleEventAndReturnCheckReport(KDBizEvent evt) {
        return returnCheckReport(evt);
    }

    /**
     * If the variables or the base_orgchange_resetroot object are missing, the report is returned
     * early with neither status nor result set. subscription_id is optional; when present, its
     * string form is parsed to a long.
     */
    public OrgChangeCheckReport returnCheckReport(KDBizEvent evt){
        log.info("returnCheckReport start");
        OrgChangeCheckReport orgChangeCheckReport = new OrgChangeCheckReport();
        String variableStr = evt.getVariables();
        JSONObject variables = SerializationUtils.fromJsonString(variableStr, JSONObject.class);
        if (variables == null) {
            log.info("returnCheckReport end");
            return orgChangeCheckReport;
        }
        // 获取总线事件id
        log.info("returnCheckReport variables = {}", variables.toJSONString());
        Object subscriptionId = variables.get("subscription_id");
        if (Objects.nonNull(subscriptionId)) {
            orgChangeCheckReport.setEventId(Long.valueOf(subscriptionId.toString()));
        }


        // 获取总线事件参数
        JSONObject operationParams = variables.getJSONObject("base_orgchange_resetroot");
        if (operationParams == null) {
            log.info("returnCheckReport end");
            return orgChangeCheckReport;
        }

        String changeRecordId = operationParams.getString("changerecordid");
        orgChangeCheckReport.setChangeRecordId(Long.valueOf(changeRecordId));

        JSONArray synViewArray = operationParams.getJSONArray("synviews");
        if (CollectionUtils.isEmpty(synViewArray)) {
            orgChangeCheckReport.setCheckStatus("P");
            orgChangeCheckReport.setCheckResult(ResManager.loadKDString("通过",
                    "OrgRootChangeServicePlugin_1", "fi-fircm-upgradeservice"));
        } else {
            // Any exception thrown while checking becomes a W status whose result text embeds the
            // exception message, so the event still receives a report.
            try {
                doReturnCheckReport(orgChangeCheckReport, synViewArray);
            } catch (Exception e) {
                log.error("重置根组织升级过程中出现失败。", e);
                String result = ResManager.loadKDString("重置根组织升级过程中出现失败，失败原因：%s",
                        "OrgRootChangeServicePlugin_2", "fi-fircm-upgradeservice", e.getMessage());
                orgChangeCheckReport.setCheckStatus("W");
                orgChangeCheckReport.setCheckResult(result);
            }
        }
        log.info("returnCheckReport end");
        return orgChangeCheckReport;
    }

    /**
     * Scans the views in order and stops at the first one with viewid 01 or 15, so later matching
     * views are ignored. Both root ids start at 0, so if no such view exists or either id is 0,
     * the method returns without setting status or result.
     */
    private void doReturnCheckReport(OrgChangeCheckReport orgChangeCheckReport, JSONArray synViewArray) {
        long oldRootId = 0;
        long newRootId = 0;
        for (int i = 0; i < synViewArray.size(); i++) {
            JSONObject jsonObject = synViewArray.getJSONObject(i);
            String viewId = jsonObject.getString("viewid");
            if ("01".equals(viewId) || "15".equals(viewId)) {
                oldRootId = jsonObject.getLong("oldrootid");
                newRootId = jsonObject.getLong("newrootid");
                break;
            }
        }

        if (oldRootId == 0 || newRootId == 0) {
            return;
        }

        BaseDataServiceHelper baseDataServiceHelper = new BaseDataServiceHelper();
        List<OrgChangeCheckDetail> checkDetails = baseDataServiceHelper.changeRootOrgBdUp(oldRootId, newRootId);

        if (CollectionUtils.isEmpty(checkDetails)) {
            orgChangeCheckReport.setCheckStatus("P");
            orgChangeCheckReport.setCheckResult(ResManager.loadKDString("通过",
                    "OrgRootChangeServicePlugin_1", "fi-fircm-upgradeservice"));
        } else {
            orgChangeCheckReport.setCheckStatus("W");
            orgChangeCheckReport.setCheckResult(ResManager.loadKDString("存在根组织维护的非私有基础资料",
                    "OrgRootChangeServicePlugin_3", "fi-fircm-upgradeservice"));
            orgChangeCheckReport.setDetails(checkDetails);
        }
    }

}
