/* Stand-in for the host platform's class: user services over entity bos_user (id, mainorg). */
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class UserServiceHelper {

    /**
     * One map per user id, {user id: its main organization, or null when it has none}.
     */
    public static List<Map<Long, Long>> getUserMainOrgId(List<Long> userIds) {
        List<Map<Long, Long>> result = new ArrayList<>(userIds.size());
        for (Long userId : userIds) {
            DynamicObjectCollection users = QueryServiceHelper.query("bos_user", "id,mainorg",
                    new QFilter[]{new QFilter("id", "=", userId)});
            String mainOrg = users.isEmpty() ? null : users.get(0).getString("mainorg");
            result.add(Collections.singletonMap(userId, mainOrg == null ? null : Long.valueOf(mainOrg)));
        }
        return result;
    }
}
