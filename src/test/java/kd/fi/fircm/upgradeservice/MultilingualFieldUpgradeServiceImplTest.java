/*
 * Checks that the after hook fills blank multilingual fields of six tables from the zh_CN row of
 * each table's _l table, matched by fid. Fields that already hold text, and fields with a value
 * only in another language, are left alone.
 */
package kd.fi.fircm.upgradeservice;

import static kd.fi.fircm.TestData.column;
import static kd.fi.fircm.TestData.fill;
import static kd.fi.fircm.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.service.upgrade.IUpgradeService;

class MultilingualFieldUpgradeServiceImplTest {

    /** Each table with its multilingual fields. */
    private static final String[][] FIELDS = {{"t_fircm_creditappeal", "fposition"},
            {"t_fircm_creditarg", "fdesc", "fappobjname"}, {"t_tk_creditbyimage", "fname"},
            {"t_tk_creditfiles", "fcorrectdescription"}, {"t_tk_creditlevel", "fname", "fdescribe"},
            {"t_tk_creditcommrule", "fname", "fremark"}};

    private final IUpgradeService service = new MultilingualFieldUpgradeServiceImpl();

    @Test
    void blankFieldsAreFilledFromTheDefaultLanguage() {
        for (String[] table : FIELDS) {
            // For a two-field table such as t_fircm_creditarg, this gives fid,fdesc,fappobjname.
            String columns = "fid," + String.join(",", Arrays.copyOfRange(table, 1, table.length));
            // Each copy is cut to the column count. Two fields give {1, "", " "} and one field
            // gives {1, ""}, so both empty and whitespace-only values are tried.
            Object[] blank = {1L, "", " "};
            // Each field's zh_CN value is its own table.field name, for example
            // t_fircm_creditarg.fdesc. For one-field tables the copy drops the repeated last
            // entry.
            Object[] defaultLanguage = {1L, "zh_CN", table[0] + "." + table[1], table[0] + "." + table[table.length - 1]};
            Object[] otherLanguage = {1L, "en_US", "other", "other"};
            fill("ssc", table[0], columns, Arrays.copyOf(blank, table.length));
            // substring(4) drops "fid," from the column list. The en_US row is inserted first, and
            // the expected result shows that it is skipped.
            fill("ssc", table[0] + "_l", "fid,flocaleid," + columns.substring(4), Arrays.copyOf(otherLanguage, table.length + 1),
                    Arrays.copyOf(defaultLanguage, table.length + 1));
        }

        assertTrue(service.afterExecuteSqlWithResult(null, null, null, null).isSuccess());
        for (String[] table : FIELDS) {
            for (int i = 1; i < table.length; i++) {
                assertEquals(table[0] + "." + table[i], column("ssc", "select * from " + table[0], table[i]).get(0));
            }
        }
    }

    @Test
    void filledFieldsAndFieldsFilledOnlyInAnotherLanguageAreLeftAlone() {
        // Row 1 is already filled, row 2 has only an en_US value, and row 3's zh_CN value is
        // itself blank, so none of them change.
        fill("ssc", "t_fircm_creditappeal", "fid,fposition", row(1, "Kept"), row(2, ""), row(3, " "));
        fill("ssc", "t_fircm_creditappeal_l", "fid,flocaleid,fposition",
                row(1, "zh_CN", "New"), row(2, "en_US", "English"), row(3, "zh_CN", " "));

        assertTrue(service.afterExecuteSqlWithResult(null, null, null, null).isSuccess());
        assertEquals(Arrays.asList("Kept", "", " "),
                column("ssc", "select fposition from t_fircm_creditappeal order by fid", "fposition"));
    }
}
