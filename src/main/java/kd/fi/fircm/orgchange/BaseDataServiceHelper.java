/*
 * Collects the records created by the old root organization whose control strategy is not private,
 * across base-data entities that have a default control strategy under the fircm application or
 * any application beneath it. changeRootOrgBdUp drives the flow. getAllApp loads the named
 * applications and walks their parentid tree through getChildApp. getAllDefCtrlEntity turns those
 * application ids into entity numbers through bd_bddefctrlstrtgy. doCheckDetails then queries each
 * entity and appends one detail per matching record to a shared list.
 */
package kd.fi.fircm.orgchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bd.pojo.CtrlStrategyEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.org.model.OrgChangeCheckDetail;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class BaseDataServiceHelper {
    private static final Log log = LogFactory.getLog(BaseDataServiceHelper.class);

    private static final String ENTITY_BIZAPP = "bos_devportal_bizapp";

    private static final String ENTITY_BDDEFCTRLSTRTGY = "bd_bddefctrlstrtgy";
    private static final String APP_FIRCM = "fircm";


    /**
     * Returns one detail per matching record over all entities, or an empty list when none match;
     * newRootId is only logged. Each entity is checked in its own try block, so a failure on one
     * entity is logged and the loop moves on, leaving that entity's records out of the result.
     */
    public List<OrgChangeCheckDetail> changeRootOrgBdUp(long oldRootId, long newRootId) {
        log.info("changeRootOrgBdUp start：oldRootId = {}, newRootId = {}", oldRootId, newRootId);

        List<OrgChangeCheckDetail> checkDetails = new ArrayList<>(16);

        List<DynamicObject> allAppList = getAllApp(Collections.singletonList(APP_FIRCM));

        List<String> allDefCtrlEntityList = getAllDefCtrlEntity(allAppList);
        for (String entityId : allDefCtrlEntityList) {
            try {
                doCheckDetails(oldRootId, entityId, checkDetails);
            } catch (Exception e) {
                log.error("changeRootOrgBdUp error：entityId =" + entityId, e);
            }
        }

        log.info("changeRootOrgBdUp end：oldRootId = {}, newRootId = {}", oldRootId, newRootId);
        return checkDetails;
    }

    /**
     * Appends to the caller's list rather than returning one, so details from every entity build
     * up in entity order. Both filters must hold: createorg equals oldRootId and ctrlstrategy
     * differs from the private value. Each detail carries the entity number, the record's number,
     * and localized reason and solution texts that point to a manual transfer of management
     * rights.
     */
    private void doCheckDetails(long oldRootId, String entityId, List<OrgChangeCheckDetail> checkDetails) {
        String selectFields = "id,number,ctrlstrategy";
        QFilter orgFilter = new QFilter("createorg", "=", oldRootId);
        QFilter csFilter = new QFilter("ctrlstrategy", "!=", CtrlStrategyEnum.PRIVATE.getCtrlStrategy());
        DynamicObjectCollection dataDos = QueryServiceHelper.query(entityId, selectFields, new QFilter[]{orgFilter, csFilter});
        if (!CollectionUtils.isEmpty(dataDos)) {
            log.info("changeRootOrgBdUp ：entityId = {}, size = {}", entityId, dataDos.size());

            for (DynamicObject dataDo : dataDos) {
                OrgChangeCheckDetail checkDetail = new OrgChangeCheckDetail();
                checkDetail.setEntity(entityId);
                checkDetail.setBdNumber(dataDo.getString("number"));

                checkDetail.setReason(ResManager.loadKDString("根组织维护的非私有数据",
                        "BaseDataServiceHelper_1", "fi-fircm-upgradeservice"));
                checkDetail.setSolution(ResManager.loadKDString("当前为旧根组织创建的非私有数据，请根据实际业务判断是否需要转让。可通过手工【管理权转让】进行处理",
                        "BaseDataServiceHelper_2", "fi-fircm-upgradeservice"));

                checkDetails.add(checkDetail);
            }
        } else {
            log.info("changeRootOrgBdUp ：entityId = {}, size = {}", entityId, 0);
        }
    }

    /**
     * Builds a flat list in which each application whose number is in standardAppList is followed
     * by all its descendants, depth first. For example, if fircm has children A and B and A has
     * child C, the order is fircm, A, C, B. Returns an empty list when no application matches.
     */
    private List<DynamicObject> getAllApp(List<String> standardAppList) {
        List<DynamicObject> allAppList = new ArrayList<>();
        QFilter numberFilter = new QFilter("number", "in", standardAppList);
        DynamicObject[] standardApps = BusinessDataServiceHelper.load(ENTITY_BIZAPP,
                "id,number,name", new QFilter[]{numberFilter});
        if (standardApps != null && standardApps.length != 0) {
            for (DynamicObject standardApp : standardApps) {
                allAppList.add(standardApp);
                String standardAppid = standardApp.getString("id");
                String standardAppNumber = standardApp.getString("number");
                List<DynamicObject> childAppList = new ArrayList<>();
                getChildApp(standardAppid, childAppList);
                if (!CollectionUtils.isEmpty(childAppList)) {
                    allAppList.addAll(childAppList);
                }
                log.info("standardAppNumber = {}, childApp size = {}", standardAppNumber, childAppList.size());
            }
        }
        log.info("allApp size = {}", allAppList.size());
        return allAppList;
    }

    /**
     * Recursively appends every application whose parentid is standardAppid, with each child
     * followed by its own subtree; the recursion stops at an application that has no children.
     */
    private void getChildApp(String standardAppid, List<DynamicObject> childAppList) {
        QFilter parentIdFilter = new QFilter("parentid", "=", standardAppid);
        DynamicObject[] childApps = BusinessDataServiceHelper.load(ENTITY_BIZAPP, "id,number,name",
                new QFilter[]{parentIdFilter});
        if (childApps == null || childApps.length == 0) {
            return;
        }
        for (DynamicObject extApp : childApps) {
            childAppList.add(extApp);
            String extAppid = extApp.getString("id");
            getChildApp(extAppid, childAppList);
        }
    }

    /**
     * An empty application list yields an empty result without querying. Otherwise one entity
     * number is added per strategy row whose appsystem is one of the collected application ids.
     */
    private List<String> getAllDefCtrlEntity(List<DynamicObject> allAppList) {
        List<String> allDefCtrlEntityList = new ArrayList<>();
        if (!CollectionUtils.isEmpty(allAppList)) {
            // 查询这些应用下配置了默认控制策略的基础资料实体
            List<String> appIdList = allAppList.stream().map(app -> (String) app.get("id"))
                    .collect(Collectors.toList());
            QFilter entityFilter = new QFilter("appsystem.id", "in", appIdList);
            DynamicObject[] bdCtrlStrtgyDos = BusinessDataServiceHelper
                    .load(ENTITY_BDDEFCTRLSTRTGY, "basedataid.number,appsystem.id",
                            new QFilter[]{entityFilter});
            if (bdCtrlStrtgyDos != null && bdCtrlStrtgyDos.length != 0) {
                for (DynamicObject bdCtrlStrtgyDo : bdCtrlStrtgyDos) {
                    String entityId = bdCtrlStrtgyDo.getString("basedataid.number");
                    allDefCtrlEntityList.add(entityId);
                }
            }
        }
        log.info("allDefCtrlEntity size = {}", allDefCtrlEntityList.size());
        return allDefCtrlEntityList;
    }

}
