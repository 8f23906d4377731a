/*
 * Checks the org change plug-in's report for a root-reset event against a fixed app tree and base
 * data held in the entity store. The tests show which base data is listed: its strategy entry must
 * point into the tree under the fircm app, its createorg must equal the old root, and its strategy
 * must not be private. They also show that the event and change record ids come from the
 * variables, and how missing variables, unmatched views and incomplete views change the status.
 */
package kd.fi.fircm.orgchange;

import static kd.fi.fircm.TestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.org.model.OrgChangeCheckReport;
import kd.bos.servicehelper.QueryServiceHelper;

class OrgRootChangeServicePluginTest {

    @BeforeEach
    void putEntities() {
        // A1 is the fircm app, with child A2 and grandchild A3. B1 is a separate tree.
        QueryServiceHelper.put("bos_devportal_bizapp", rows("[{id:'A1',number:'fircm',parentid:'0'},"
                + "{id:'A2',number:'fircm_ext',parentid:'A1'},{id:'A3',number:'fircm_ext2',parentid:'A2'},"
                + "{id:'B1',number:'other',parentid:'0'}]"));
        // Keys are dotted property paths. bd_missing has no rows put, so an entity without data
        // adds nothing.
        QueryServiceHelper.put("bd_bddefctrlstrtgy", rows("[{'basedataid.number':'bd_level','appsystem.id':'A1'},"
                + "{'basedataid.number':'bd_missing','appsystem.id':'A2'},{'basedataid.number':'bd_rule','appsystem.id':'A3'},"
                + "{'basedataid.number':'bd_other','appsystem.id':'B1'}]"));
        // Against old root 100, L1 is listed. L2 is private (strategy 7 is the PRIVATE code), and
        // L3 was created by org 101.
        QueryServiceHelper.put("bd_level", rows("[{number:'L1',createorg:100,ctrlstrategy:'5'},"
                + "{number:'L2',createorg:100,ctrlstrategy:'7'},{number:'L3',createorg:101,ctrlstrategy:'5'}]"));
        QueryServiceHelper.put("bd_rule", rows("[{number:'R1',createorg:100,ctrlstrategy:'2'}]"));
        QueryServiceHelper.put("bd_other", rows("[{number:'O1',createorg:100,ctrlstrategy:'5'}]"));
    }

    private static OrgChangeCheckReport handle(String variables) {
        return (OrgChangeCheckReport) new OrgRootChangeServicePlugin().handleEvent(new KDBizEvent(variables));
    }

    private static String resetRoot(String synViews) {
        // The variables are lenient fastjson text: subscription_id becomes event id 9001 and
        // changerecordid becomes record id 77.
        return "{subscription_id:'9001',base_orgchange_resetroot:{changerecordid:'77',synviews:" + synViews + "}}";
    }

    @Test
    void reportsNonPrivateBaseDataThatTheOldRootCreatedInTheFircmAppTree() {
        // The view 02 entry carries no ids and is passed over, so the 01 entry drives the check.
        OrgChangeCheckReport report = handle(resetRoot("[{viewid:'02'},{viewid:'01',oldrootid:100,newrootid:200}]"));

        assertEquals("W", report.getCheckStatus());
        assertEquals(9001L, report.getEventId());
        assertEquals(77L, report.getChangeRecordId());
        // R1 comes through the grandchild A3, which shows that deeper levels of the tree count. O1
        // is dropped because B1 is outside the tree.
        assertEquals("bd_level:L1,bd_rule:R1", report.getDetails().stream()
                .map(detail -> detail.getEntity() + ":" + detail.getBdNumber()).collect(Collectors.joining(",")));
    }

    @Test
    void reportHasNoStatusWithoutVariablesOrAMatchingView() {
        assertNull(handle(null).getCheckStatus());
        assertNull(handle("{subscription_id:'9001'}").getCheckStatus());
        // A view 02 alone gives no status, yet the change record id is still filled.
        OrgChangeCheckReport report = handle(resetRoot("[{viewid:'02',oldrootid:100,newrootid:200}]"));
        assertNull(report.getCheckStatus());
        assertEquals(77L, report.getChangeRecordId());
    }

    @Test
    void passesWithNoSyncedViewsOrNoBaseDataOfTheOldRoot() {
        assertEquals("P", handle(resetRoot("[]")).getCheckStatus());
        // View 15 is acted on and gives P, but org 300 created no base data, so the details stay
        // null.
        OrgChangeCheckReport report = handle(resetRoot("[{viewid:'15',oldrootid:300,newrootid:200}]"));
        assertEquals("P", report.getCheckStatus());
        assertNull(report.getDetails());
    }

    @Test
    void warnsWithTheFailureWhenTheViewLacksItsIds() {
        // Without oldrootid the check fails, and the report turns that into a warning that carries
        // the failure reason.
        OrgChangeCheckReport report = handle(resetRoot("[{viewid:'01',newrootid:200}]"));
        assertEquals("W", report.getCheckStatus());
        assertTrue(report.getCheckResult().startsWith("重置根组织升级过程中出现失败，失败原因："), report.getCheckResult());
        assertNull(report.getDetails());
    }
}
