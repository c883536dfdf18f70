/*
 * A calculated report as it is shown: its header.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class ReportInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ReportHeadInfo head;

    public ReportHeadInfo getHead() {
        return head;
    }

    public void setHead(ReportHeadInfo head) {
        this.head = head;
    }
}
