/*
 * One admin org in a report's org tree: its id, parent, number and name, whether it is enabled,
 * its struct long number (the "!"-joined ids from the summary root down to itself, e.g. "1!5!9")
 * and its child orgs. Orgs sort by number, then id.
 */
package kd.hr.hrptmc.business.repcalculate.org.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AdminOrg implements Serializable, Comparable<AdminOrg> {

    private static final long serialVersionUID = 1L;

    private static final Comparator<AdminOrg> ORDER = Comparator.comparing(AdminOrg::getOrgNumber,
            Comparator.nullsLast(Comparator.naturalOrder())).thenComparingLong(AdminOrg::getOrgId);

    private long orgId;

    private Long parentOrgId;

    private String orgNumber;

    private String orgName;

    private boolean enable = true;

    private String structLongNumber;

    private List<AdminOrg> childOrgList = new ArrayList<>();

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public Long getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(Long parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getStructLongNumber() {
        return structLongNumber;
    }

    public void setStructLongNumber(String structLongNumber) {
        this.structLongNumber = structLongNumber;
    }

    public List<AdminOrg> getChildOrgList() {
        return childOrgList;
    }

    public void setChildOrgList(List<AdminOrg> childOrgList) {
        this.childOrgList = childOrgList;
    }

    /** The value shown for the org in a column of the given kind: "number" or "name"; null for others. */
    public Object getShowValue(String key) {
        if ("number".equals(key)) {
            return orgNumber;
        }
        return "name".equals(key) ? orgName : null;
    }

    @Override
    public int compareTo(AdminOrg other) {
        return ORDER.compare(this, other);
    }
}
