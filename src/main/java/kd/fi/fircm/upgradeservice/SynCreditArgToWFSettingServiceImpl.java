/*
 * Adds the apps of enabled, status 'C' credit-parameter bills to the appids list in the
 * creditcontrol entry of the global workflow config, before the upgrade SQL runs. Bills are read
 * from the ssc route and the config row from the workflow route. The first config row's JSON gives
 * the current appids, and getNeedSynAppNo maps each bill to its app and keeps those not yet
 * listed. The stored text is then rewritten with a regex and saved. Bills whose metadata cannot be
 * loaded are named in the log while the run still succeeds.
 */
package kd.fi.fircm.upgradeservice;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.FormMetadataCache;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 将已启用的信用参数单据所属应用，同步到工作流信用配置的 appids 中
 **/
public class SynCreditArgToWFSettingServiceImpl implements IUpgradeService {
	private static final String QUERY_SQL0 = "select fbizbill from t_fircm_creditarg where fstatus ='C' and fenable ='1'";
	private static final String QUERY_SQL1 = "select fid,fvalue from t_wf_confcenter where fkey = 'extraApprovalPlugins' and ftype = 'global'";
	private static final String UPDATE_SQL = "update t_wf_confcenter set fvalue = ? where fid = ?";

	@Override
	public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
		UpgradeResult result = new UpgradeResult();
		// The class's toString plus a suffix gives the two queries distinct names (_0 and _1).
		String algoKey = this.getClass() + "beforeExecuteSqlWithResult()";
		List<String> errorNumbers = new ArrayList<>();
		try (DataSet synDataSet = DB.queryDataSet(algoKey + "_0", DBRoute.of("ssc"), QUERY_SQL0)) {
			try (DataSet wfConfSet = DB.queryDataSet(algoKey + "_1", DBRoute.workflow, QUERY_SQL1)) {
				if (!synDataSet.hasNext()) {
					result.setLog(ResManager.loadKDString("报账信用参数无数据，无需同步数据",
							"SynCreditArgToWFSettingServiceImpl_0", "fi-fircm-upgradeservice"));
					result.setSuccess(true);
					return result;
				} else if (!wfConfSet.hasNext()) {
					result.setLog(ResManager.loadKDString("出现异常：未查询到工作流信用配置参数",
							"SynCreditArgToWFSettingServiceImpl_1", "fi-fircm-upgradeservice"));
					result.setSuccess(true);
					return result;
				} else {
					// Only the first config row is read.
					Row row1 = wfConfSet.next();
					Long wfConId = row1.getLong("fid");
					String oldWfConValue = row1.getString("fvalue");
					Map<String, Object> valueMap = JSONObject.parseObject(oldWfConValue);
					Map<String, Object> entryMap = (Map<String, Object>) valueMap.get("creditcontrol");
					String oldAppIds = String.valueOf(entryMap.get("appids"));
					HashSet<String> needSynAppNos = getNeedSynAppNo(synDataSet, oldAppIds, errorNumbers);
					if (needSynAppNos.size() > 0) {
						// The lookbehind and lookahead match the text between the opening quote of
						// the appids value and the closing quote just before "}". Example:
						// "appids":"fi,ar"} with the new app ap becomes "appids":"fi,ar,ap"}. The
						// order of added apps follows HashSet iteration and is not fixed.
						String regex = "(?<=appids\":\").*?(?=\"})";
						String newValue = oldWfConValue.replaceAll(regex, oldAppIds + "," + String.join(",", needSynAppNos));
						try {
							DB.update(DBRoute.workflow, UPDATE_SQL, new Object[]{newValue, wfConId});
						} catch (Throwable e) {
							result.setErrorInfo(e.getMessage());
							result.setLog(String.format(ResManager.loadKDString("已配置信用参数单据升级非共享信用评价失败，要添加配置的应用为：%s",
									"SynCreditArgToWFSettingServiceImpl_2",
									"fi-fircm-upgradeservice"), String.join(",", needSynAppNos)));
							result.setSuccess(false);
							return result;
						}
					}
				}
			}
		}
		// Failed bill numbers do not turn the result into a failure; they are only listed in the
		// log.
		if (errorNumbers.size() > 0) {
			result.setLog(String.format(ResManager.loadKDString("已配置信用参数单据升级非共享信用评价成功,但存在异常元数据：%s",
					"SynCreditArgToWFSettingServiceImpl_3",
					"fi-fircm-upgradeservice"), String.join(",", errorNumbers)));
		} else {
			result.setLog(ResManager.loadKDString("已配置信用参数单据升级非共享信用评价成功",
					"SynCreditArgToWFSettingServiceImpl_4",
					"fi-fircm-upgradeservice"));
		}
		result.setSuccess(true);
		return result;
	}

	/**
	 * Consumes the dataset. The HashSet keeps one entry per app even when several bills belong to
	 * it. An app is skipped when its number is an entry of the stored list, ignoring case. If
	 * the metadata lookup throws for a bill, the bill is recorded and skipped.
	 */
	private HashSet<String> getNeedSynAppNo(DataSet synData, String oldAppIds, List<String> errorEntityNos) {
		HashSet<String> result = new HashSet<>();
		for (Row row : synData) {
			String appNumber;
			String entityNumber = row.getString("fbizbill");
			try {
				appNumber = FormMetadataCache.getFormConfig(entityNumber).getBizAppNumber();
			} catch (Exception e) {
				errorEntityNos.add(entityNumber);
				continue;
			}
			// Entries are compared exactly after splitting on commas, so a stored list written as
			// "fi, ar" holds " ar", which does not equal "ar".
			if (!Arrays.asList(oldAppIds.toLowerCase().split(",")).contains(appNumber.toLowerCase())) {
				result.add(appNumber);
			}
		}
		return result;
	}
}
