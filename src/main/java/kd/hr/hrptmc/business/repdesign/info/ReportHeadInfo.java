/*
 * The header of a shown report: its top-level header cells (hf), each with its child cells.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReportHeadInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ReportHeadRowInfo> hf = new ArrayList<>();

    public List<ReportHeadRowInfo> getHf() {
        return hf;
    }

    public void setHf(List<ReportHeadRowInfo> hf) {
        this.hf = hf;
    }
}
