/*
 * Checks that the after hook moves the two credit parameters from t_tk_paramcontrol into the JSON
 * fdata of the system parameter whose fparamid matches the sysparaconsole row for the app id. It
 * also checks that the hook fails without changing anything when either side is missing. Every
 * test refills both system tables first.
 */
package kd.fi.fircm.upgradeservice;

import static kd.fi.fircm.TestData.column;
import static kd.fi.fircm.TestData.fill;
import static kd.fi.fircm.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

class FircmAppParamTransferServiceImplTest {

    private static final String PARAMS = "select fparamvalue from t_tk_paramcontrol order by fparamname";
    private static final String SYS_PARAM = "select fdata from t_bas_sysparameter";

    private final IUpgradeService service = new FircmAppParamTransferServiceImpl();

    @BeforeEach
    void fillSysParameter() {
        // Only fid 500 carries the app id, so parameter 501 must stay {}.
        fill("sys", "t_bas_sysparaconsole", "fid,fappid", row(500, "1ZH12M=M8H7O"), row(501, "other"));
        fill("sys", "t_bas_sysparameter", "fparamid,fdata", row(500, "{\"keep\":1}"), row(501, "{}"));
    }

    @Test
    void bothParametersMoveIntoTheAppsSystemParameter() {
        fill("ssc", "t_tk_paramcontrol", "fparamname,fparamvalue",
                row("creditFilesExecTime", "02:00"), row("creditExcuteRecord", "It's done"), row("other", "x"));

        assertTrue(service.afterExecuteSqlWithResult(null, null, null, null).isSuccess());
        // Keys land lower-cased, the existing keep entry survives, and a value containing an
        // apostrophe arrives intact.
        JSONObject data = JSON.parseObject(column("sys", SYS_PARAM + " where fparamid = 500", "fdata").get(0));
        assertEquals(1, data.get("keep"));
        assertEquals("02:00", data.get("creditfilesexectime"));
        assertEquals("It's done", data.get("creditexcuterecord"));
        // The moved rows are deleted, and only the unrelated row stays.
        assertEquals(Collections.singletonList("x"), column("ssc", PARAMS, "fparamvalue"));
        assertEquals("{}", column("sys", SYS_PARAM + " where fparamid = 501", "fdata").get(0));
    }

    @Test
    void failsAndTouchesNothingWhenAParameterIsMissing() {
        fill("ssc", "t_tk_paramcontrol", "fparamname,fparamvalue", row("creditFilesExecTime", "02:00"));
        UpgradeResult result = service.afterExecuteSqlWithResult(null, null, null, null);
        assertFalse(result.isSuccess());
        assertEquals("creditExcuteRecord or creditFilesExecTime is empty", result.getErrorInfo());

        fill("ssc", "t_tk_paramcontrol", "fparamname,fparamvalue",
                row("creditFilesExecTime", "02:00"), row("creditExcuteRecord", "done"));
        // Filling with no rows empties the console table, so no system parameter can be found.
        fill("sys", "t_bas_sysparaconsole", "fid,fappid");
        result = service.afterExecuteSqlWithResult(null, null, null, null);
        assertFalse(result.isSuccess());
        assertEquals("creditSysParam is empty", result.getErrorInfo());
        // Sorted by name, creditExcuteRecord comes before creditFilesExecTime, so done is listed
        // first. Both rows are still present.
        assertEquals(Arrays.asList("done", "02:00"), column("ssc", PARAMS, "fparamvalue"));
        assertEquals(Arrays.asList("{\"keep\":1}", "{}"), column("sys", SYS_PARAM + " order by fparamid", "fdata"));
    }
}
