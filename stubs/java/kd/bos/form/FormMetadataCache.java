/* Stand-in for the host platform's class: form metadata over entity bos_formmeta (number,
 * bizappnumber). */
package kd.bos.form;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class FormMetadataCache {

    /**
     * Throws when the form has no metadata.
     */
    public static FormConfig getFormConfig(String number) {
        DynamicObjectCollection forms = QueryServiceHelper.query("bos_formmeta", "number,bizappnumber",
                new QFilter[]{new QFilter("number", "=", number)});
        if (forms.isEmpty()) {
            throw new IllegalArgumentException("Form metadata not found: " + number);
        }
        return new FormConfig(forms.get(0).getString("bizappnumber"));
    }
}
