/*
 * One conditional style of a report field, kept as part of its saved JSON: its rule (r).
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class ReportStyleMapInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReportStyleRuleInfo r;

    public ReportStyleRuleInfo getR() {
        return r;
    }

    public void setR(ReportStyleRuleInfo r) {
        this.r = r;
    }
}
