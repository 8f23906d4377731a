/*
 * Checks that the before hook sets the root organization on the four preset workflow templates in
 * t_wf_proctpl, and on no other template.
 */
package kd.fi.fircm.upgradeservice;

import static kd.fi.fircm.TestData.column;
import static kd.fi.fircm.TestData.fill;
import static kd.fi.fircm.TestData.row;
import static kd.fi.fircm.TestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.QueryServiceHelper;

class WfTemplateUpgradeServiceImplTest {

    private final IUpgradeService service = new WfTemplateUpgradeServiceImpl();

    @Test
    void theFourPresetTemplatesAndNoOthersGetTheRootOrganization() {
        // The root is 100, the org whose parent is 0. It is listed second, so it is not simply the
        // first row.
        QueryServiceHelper.put("bos_org", rows("[{id:101,parent:100},{id:100,parent:0}]"));
        fill("wf", "t_wf_proctpl", "fnumber,forgid", row("PROCTPL_20230626_0002", 0), row("PROCTPL_20230627_0005", 0),
                row("PROCTPL_20230627_0006", 0), row("PROCTPL_20230627_0007", 0), row("PROCTPL_20230627_0008", 0));

        assertTrue(service.beforeExecuteSqlWithResult(null, null, null, null).isSuccess());
        // Sorting by fnumber keeps the insertion order, so only the fifth template keeps 0.
        assertEquals(Arrays.asList("100", "100", "100", "100", "0"),
                column("wf", "select forgid from t_wf_proctpl order by fnumber", "forgid"));
    }
}
