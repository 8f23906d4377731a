/* Stand-in for the host platform's class: organization services over entity bos_org (id, parent). */
package kd.bos.servicehelper.org;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgUnitServiceHelper {

    /**
     * The id of the organization whose parent is 0.
     */
    public static long getRootOrgId() {
        return Long.parseLong(QueryServiceHelper.query("bos_org", "id",
                new QFilter[]{new QFilter("parent", "=", 0)}).get(0).getString("id"));
    }
}
