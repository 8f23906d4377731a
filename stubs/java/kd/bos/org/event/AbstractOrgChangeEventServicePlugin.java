/* Stand-in for the host platform's class: an organization change event plug-in; the event host calls
 * handleEvent and receives the check report. */
package kd.bos.org.event;

import kd.bos.bec.model.KDBizEvent;
import kd.bos.org.model.OrgChangeCheckReport;

public abstract class AbstractOrgChangeEventServicePlugin {

    protected abstract OrgChangeCheckReport handleEventAndReturnCheckReport(KDBizEvent evt);

    public Object handleEvent(KDBizEvent evt) {
        return handleEventAndReturnCheckReport(evt);
    }
}
