/*
 * Checks that the before hook adds the business apps of enabled credit parameters to the appids of
 * the global extraApprovalPlugins setting in t_wf_confcenter. It finds each app through
 * bos_formmeta. The tests also cover the logs written when nothing is enabled, when a form lacks
 * metadata and when the global setting is absent.
 */
package kd.fi.fircm.upgradeservice;

import static kd.fi.fircm.TestData.column;
import static kd.fi.fircm.TestData.fill;
import static kd.fi.fircm.TestData.row;
import static kd.fi.fircm.TestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;

class SynCreditArgToWFSettingServiceImplTest {

    private static final String ARG_COLUMNS = "fid,fbizbill,fstatus,fenable";

    private final IUpgradeService service = new SynCreditArgToWFSettingServiceImpl();

    @BeforeEach
    void fillWorkflowSetting() {
        // em_bill belongs to app em and ap_bill to ap. xx_bill has no metadata.
        QueryServiceHelper.put("bos_formmeta", rows("[{number:'em_bill',bizappnumber:'em'},{number:'ap_bill',bizappnumber:'ap'}]"));
        fill("wf", "t_wf_confcenter", "fid,fkey,ftype,fvalue",
                row(600, "extraApprovalPlugins", "global", "{\"creditcontrol\":{\"appids\":\"AP\"}}"));
    }

    private static String appIds() {
        return column("wf", "select fvalue from t_wf_confcenter", "fvalue").get(0);
    }

    @Test
    void appsOfEnabledCreditParametersAreAddedToTheWorkflowSetting() {
        fill("ssc", "t_fircm_creditarg", ARG_COLUMNS, row(1, "em_bill", "C", "1"));

        assertTrue(service.beforeExecuteSqlWithResult(null, null, null, null).isSuccess());
        // em is appended to the existing AP after a comma.
        assertEquals("{\"creditcontrol\":{\"appids\":\"AP,em\"}}", appIds());
    }

    @Test
    void appsAlreadyInTheSettingDisabledParametersAndBillsWithoutMetadataAddNothing() {
        // ap_bill's app ap matches AP only when case is ignored, em_bill is disabled (fenable 0),
        // and xx_bill has no metadata, so none of them is added.
        fill("ssc", "t_fircm_creditarg", ARG_COLUMNS,
                row(1, "ap_bill", "C", "1"), row(2, "em_bill", "C", "0"), row(3, "xx_bill", "C", "1"));

        UpgradeResult result = service.beforeExecuteSqlWithResult(null, null, null, null);
        assertTrue(result.isSuccess());
        // A missing form is named in the log instead of failing the run.
        assertTrue(result.getLog().endsWith("存在异常元数据：xx_bill"), result.getLog());
        assertEquals("{\"creditcontrol\":{\"appids\":\"AP\"}}", appIds());
    }

    @Test
    void succeedsWithoutChangesWhenNothingIsEnabledOrTheSettingIsMissing() {
        // Status A is not picked up, so the hook logs that there is no data.
        fill("ssc", "t_fircm_creditarg", ARG_COLUMNS, row(1, "em_bill", "A", "1"));
        UpgradeResult result = service.beforeExecuteSqlWithResult(null, null, null, null);
        assertTrue(result.isSuccess());
        assertEquals("报账信用参数无数据，无需同步数据", result.getLog());

        fill("ssc", "t_fircm_creditarg", ARG_COLUMNS, row(1, "em_bill", "C", "1"));
        // Only an app-typed setting exists, so no global setting is found. The run still succeeds
        // and leaves the value alone.
        fill("wf", "t_wf_confcenter", "fid,fkey,ftype,fvalue", row(600, "extraApprovalPlugins", "app", "{}"));
        result = service.beforeExecuteSqlWithResult(null, null, null, null);
        assertTrue(result.isSuccess());
        assertEquals("出现异常：未查询到工作流信用配置参数", result.getLog());
        assertEquals("{}", appIds());
    }
}
