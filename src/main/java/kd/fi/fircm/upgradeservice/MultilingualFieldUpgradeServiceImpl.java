/*
 * Backfills blank text fields in credit-related main tables with the default-locale values held in
 * their multilingual companion tables, as an upgrade step. afterExecuteSqlWithResult reads the
 * default locale id once and passes it to nine repair methods that run in a fixed sequence. Each
 * repair joins a main table to its "_l" table by fid and selects rows where the main field is an
 * empty string or a single space and the localized value is neither. It collects value/id pairs
 * and writes them back with one batch update on the ssc route. The first exception stops the
 * remaining repairs and is reported as a failed UpgradeResult.
 */
package kd.fi.fircm.upgradeservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.mulilang.GLDataServiceHelper;
import kd.bos.util.ExceptionUtils;

/**
 * 多语言字段数据升级
 *
 * @Description 主表字段为空时，用默认语言的多语言表字段值回填主表字段
 **/
public class MultilingualFieldUpgradeServiceImpl implements IUpgradeService {

	/**
	 * Runs after the upgrade SQL. Each repair commits its own batch, and this method does not undo
	 * them, so when a later repair throws, the updates made by earlier repairs stay in place.
	 */
	@Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		try {
			// Fetched once and shared by every repair, so all nine fields are filled from the same
			// language.
			String defaultLocaleId = GLDataServiceHelper.getDefaultLocaleId();
			repairCreditAppealData(defaultLocaleId);
			repairCreditArgNameData(defaultLocaleId);
			repairCreditArgAppNameData(defaultLocaleId);
			repairCreditByImageNewData(defaultLocaleId);
			repairCreditFilesData(defaultLocaleId);
			repairCreditLevelNameData(defaultLocaleId);
			repairCreditLevelDescribeData(defaultLocaleId);
			repairCreditRuleNameData(defaultLocaleId);
			repairCreditRuleRemarkData(defaultLocaleId);
			result.setSuccess(true);
			result.setLog(ResManager.loadKDString("多语言字段数据升级完成。",
					"MultilingualFieldUpgradeServiceImpl_0",
					"fi-fircm-upgradeservice"));
		} catch (Exception e) {
			// Any exception from the locale lookup or a repair lands here, and the repairs after
			// the failing one are not run.
			result.setSuccess(false);
			result.setLog(ResManager.loadKDString("多语言字段数据升级失败。",
					"MultilingualFieldUpgradeServiceImpl_1",
					"fi-fircm-upgradeservice"));
			// The full stack trace goes into the error info, while the log keeps only the
			// localized failure text.
			result.setErrorInfo(ExceptionUtils.getExceptionStackTraceMessage(e));
		}
		return result;
	}

	/**
	 * Backfills fposition of t_fircm_creditappeal.
	 */
	private void repairCreditAppealData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		// Only blank main values are selected, so a field that already holds text is never
		// overwritten, and a blank translation is never copied. Example: a main fposition of ' '
		// whose default-locale row holds 'Manager' becomes 'Manager'.
		sqlBuilder.append("select a.fid,b.fposition from t_fircm_creditappeal a inner join t_fircm_creditappeal_l b on a.fid = b.fid " +
				"where (a.fposition = '' or a.fposition = ' ') and b.fposition !=' ' and b.fposition !='' ");

		// The locale is bound as a parameter, which limits the join to the single default-language
		// row set.
		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		// Try-with-resources closes the dataset before the batch update runs against the same
		// route.
		try (DataSet dataSet = DB.queryDataSet("repairCreditAppealData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String position = row.getString("fposition");
				long id = row.getLong("fid");
				// The value comes first and the id second, matching the two placeholders of the
				// update statement.
				upParams.add(new Object[]{position, id});
			}
		}
		// When no row matched, the batch call is skipped.
		if (!upParams.isEmpty()) {
			DB.executeBatch(DBRoute.of("ssc"), "update t_fircm_creditappeal set fposition = ? where fid = ?", upParams);
		}

	}

	/**
	 * Backfills fdesc of t_fircm_creditarg, using the same query, collect and batch-update steps
	 * as the position repair.
	 */
	private void repairCreditArgNameData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("select a.fid,b.fdesc from t_fircm_creditarg a inner join t_fircm_creditarg_l b on a.fid = b.fid " +
				"where (a.fdesc = '' or a.fdesc = ' ') and b.fdesc !=' ' and b.fdesc !=''  ");

		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		try (DataSet dataSet = DB.queryDataSet("repairCreditArgNameData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String desc = row.getString("fdesc");
				long id = row.getLong("fid");
				upParams.add(new Object[]{desc, id});
			}
		}
		// An empty list means nothing to repair, so the method returns without touching the table.
		if (upParams.isEmpty()) {
			return;
		}
		DB.executeBatch(DBRoute.of("ssc"), "update t_fircm_creditarg set fdesc = ? where fid = ?", upParams);

	}

	/**
	 * Backfills fappobjname of t_fircm_creditarg in a pass separate from fdesc, so each field is
	 * tested for blankness on its own.
	 */
	private void repairCreditArgAppNameData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("select a.fid,b.fappobjname from t_fircm_creditarg a inner join t_fircm_creditarg_l b on a.fid = b.fid " +
				"where (a.fappobjname = '' or a.fappobjname = ' ') and b.fappobjname !=' ' and b.fappobjname !='' ");

		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		try (DataSet dataSet = DB.queryDataSet("repairCreditArgAppNameData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String appObjName = row.getString("fappobjname");
				long id = row.getLong("fid");
				upParams.add(new Object[]{appObjName, id});
			}
		}
		if (upParams.isEmpty()) {
			return;
		}
		DB.executeBatch(DBRoute.of("ssc"), "update t_fircm_creditarg set fappobjname = ? where fid = ?", upParams);

	}

	/**
	 * Backfills fname of t_tk_creditbyimage.
	 */
	private void repairCreditByImageNewData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("select a.fid,b.fname from t_tk_creditbyimage a inner join t_tk_creditbyimage_l b on a.fid = b.fid " +
				"where (a.fname = '' or a.fname = ' ')  and b.fname !=' ' and b.fname !='' ");

		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		try (DataSet dataSet = DB.queryDataSet("repairCreditByImageNewData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String name = row.getString("fname");
				long id = row.getLong("fid");
				upParams.add(new Object[]{name, id});
			}
		}
		if (upParams.isEmpty()) {
			return;
		}
		DB.executeBatch(DBRoute.of("ssc"), "update t_tk_creditbyimage set fname = ? where fid = ?", upParams);

	}

	/**
	 * Backfills fcorrectdescription of t_tk_creditfiles.
	 */
	private void repairCreditFilesData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("select a.fid,b.fcorrectdescription from t_tk_creditfiles a inner join t_tk_creditfiles_l b on a.fid = b.fid " +
				"where (a.fcorrectdescription = '' or a.fcorrectdescription = ' ')  and b.fcorrectdescription !=' ' and b.fcorrectdescription !='' ");

		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		try (DataSet dataSet = DB.queryDataSet("repairCreditFilesData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String correctDescription = row.getString("fcorrectdescription");
				long id = row.getLong("fid");
				upParams.add(new Object[]{correctDescription, id});
			}
		}
		if (upParams.isEmpty()) {
			return;
		}
		DB.executeBatch(DBRoute.of("ssc"), "update t_tk_creditfiles set fcorrectdescription = ? where fid = ?", upParams);

	}

	/**
	 * Backfills fname of t_tk_creditlevel.
	 */
	private void repairCreditLevelNameData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("select a.fid,b.fname from t_tk_creditlevel a inner join t_tk_creditlevel_l b on a.fid = b.fid " +
				"where (a.fname = '' or a.fname = ' ') and b.fname !=' ' and b.fname !='' ");

		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		try (DataSet dataSet = DB.queryDataSet("repairCreditLevelData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String name = row.getString("fname");
				long id = row.getLong("fid");
				upParams.add(new Object[]{name, id});
			}
		}
		if (upParams.isEmpty()) {
			return;
		}
		DB.executeBatch(DBRoute.of("ssc"), "update t_tk_creditlevel set fname = ? where fid = ?", upParams);

	}

	/**
	 * Backfills fdescribe of t_tk_creditlevel in its own pass after the name repair.
	 */
	private void repairCreditLevelDescribeData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("select a.fid,b.fdescribe from t_tk_creditlevel a inner join t_tk_creditlevel_l b on a.fid = b.fid " +
				"where (a.fdescribe = '' or a.fdescribe = ' ') and b.fdescribe !=' ' and b.fdescribe !='' ");

		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		try (DataSet dataSet = DB.queryDataSet("repairCreditLevelDescribeData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String describe = row.getString("fdescribe");
				long id = row.getLong("fid");
				upParams.add(new Object[]{describe, id});
			}
		}
		if (upParams.isEmpty()) {
			return;
		}
		DB.executeBatch(DBRoute.of("ssc"), "update t_tk_creditlevel set fdescribe = ? where fid = ?", upParams);

	}

	/**
	 * Backfills fname of t_tk_creditcommrule.
	 */
	private void repairCreditRuleNameData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("select a.fid,b.fname from t_tk_creditcommrule a inner join t_tk_creditcommrule_l b on a.fid = b.fid " +
				"where (a.fname = '' or a.fname = ' ')  and b.fname !=' ' and b.fname !='' ");

		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		try (DataSet dataSet = DB.queryDataSet("repairCreditRuleNameData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String name = row.getString("fname");
				long id = row.getLong("fid");
				upParams.add(new Object[]{name, id});
			}
		}
		if (upParams.isEmpty()) {
			return;
		}
		DB.executeBatch(DBRoute.of("ssc"), "update t_tk_creditcommrule set fname = ? where fid = ?", upParams);

	}

	/**
	 * Backfills fremark of t_tk_creditcommrule, the last step of the sequence.
	 */
	private void repairCreditRuleRemarkData(String defaultLocaleId) {
		SqlBuilder sqlBuilder = new SqlBuilder();
		sqlBuilder.append("select a.fid,b.fremark from t_tk_creditcommrule a inner join t_tk_creditcommrule_l b on a.fid = b.fid " +
				"where (a.fremark = '' or a.fremark = ' ') and b.fremark !=' ' and b.fremark !='' ");

		sqlBuilder.append("and b.flocaleid = ? ", defaultLocaleId);

		List<Object[]> upParams = new ArrayList<>(32);
		try (DataSet dataSet = DB.queryDataSet("repairCreditRuleNameData", DBRoute.of("ssc"), sqlBuilder)) {
			for (Row row : dataSet) {
				String remark = row.getString("fremark");
				long id = row.getLong("fid");
				upParams.add(new Object[]{remark, id});
			}
		}
		if (upParams.isEmpty()) {
			return;
		}
		DB.executeBatch(DBRoute.of("ssc"), "update t_tk_creditcommrule set fremark = ? where fid = ?", upParams);
	}


}
