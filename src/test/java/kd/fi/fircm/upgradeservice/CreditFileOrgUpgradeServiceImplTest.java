/*
 * Checks that the before hook fills the organization of credit files in t_tk_creditfiles from the
 * main organization of each file's user in bos_user. Each test fills its own rows and reads forg
 * back as text, ordered by fid.
 */
package kd.fi.fircm.upgradeservice;

import static kd.fi.fircm.TestData.column;
import static kd.fi.fircm.TestData.fill;
import static kd.fi.fircm.TestData.row;
import static kd.fi.fircm.TestData.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.QueryServiceHelper;

class CreditFileOrgUpgradeServiceImplTest {

    private static final String ORGS = "select forg from t_tk_creditfiles order by fid";

    private final IUpgradeService service = new CreditFileOrgUpgradeServiceImpl();

    @BeforeEach
    void putUsers() {
        // User 1003 has no mainorg.
        QueryServiceHelper.put("bos_user", rows("[{id:1001,mainorg:100},{id:1002,mainorg:101},{id:1003}]"));
    }

    @Test
    void creditFilesWithoutOrganizationGetTheirUsersMainOrganization() {
        fill("ssc", "t_tk_creditfiles", "fid,fuser,forg,fstatus", row(1, 1001, 0, "C"), row(2, 1002, 0, "C"));

        assertTrue(service.beforeExecuteSqlWithResult(null, null, null, null).isSuccess());
        assertEquals(Arrays.asList("100", "101"), column("ssc", ORGS, "forg"));
    }

    @Test
    void deletedFilesAndUsersWithoutMainOrganizationAreLeftAlone() {
        // A row with status D, and a row whose user has no main organization, both keep forg 0.
        fill("ssc", "t_tk_creditfiles", "fid,fuser,forg,fstatus", row(1, 1001, 0, "D"), row(2, 1003, 0, "C"));

        assertTrue(service.beforeExecuteSqlWithResult(null, null, null, null).isSuccess());
        assertEquals(Arrays.asList("0", "0"), column("ssc", ORGS, "forg"));
    }

    @Test
    void filesThatAlreadyHaveAnOrganizationKeepIt() {
        // Row 2 already holds 200 and keeps it, even though its user's main organization is 100.
        fill("ssc", "t_tk_creditfiles", "fid,fuser,forg,fstatus", row(1, 1001, 0, "C"), row(2, 1001, 200, "C"));

        assertTrue(service.beforeExecuteSqlWithResult(null, null, null, null).isSuccess());
        assertEquals(Arrays.asList("100", "200"), column("ssc", ORGS, "forg"));
    }
}
