/* Stand-in for the host platform's class: the check report of an organization change event. */
package kd.bos.org.model;

import java.util.List;

public class OrgChangeCheckReport {

    private Long eventId;
    private Long changeRecordId;
    private String checkStatus;
    private String checkResult;
    private List<OrgChangeCheckDetail> details;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Long getChangeRecordId() {
        return changeRecordId;
    }

    public void setChangeRecordId(Long changeRecordId) {
        this.changeRecordId = changeRecordId;
    }

    public String getCheckStatus() {
        return checkStatus;
    }

    public void setCheckStatus(String checkStatus) {
        this.checkStatus = checkStatus;
    }

    public String getCheckResult() {
        return checkResult;
    }

    public void setCheckResult(String checkResult) {
        this.checkResult = checkResult;
    }

    public List<OrgChangeCheckDetail> getDetails() {
        return details;
    }

    public void setDetails(List<OrgChangeCheckDetail> details) {
        this.details = details;
    }
}
