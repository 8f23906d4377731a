/* Stand-in for the host platform's class: loads entity rows from the store of QueryServiceHelper. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return QueryServiceHelper.query(entity, selectFields, filters).toArray(new DynamicObject[0]);
    }
}
