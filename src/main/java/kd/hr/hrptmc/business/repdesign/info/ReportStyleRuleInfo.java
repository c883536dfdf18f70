/*
 * The rule of a conditional style: its parameter type (pt), the stored value (v, for base data a
 * JSON list of ids) and the value as shown (dv).
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class ReportStyleRuleInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pt;

    private String v;

    private String dv;

    public String getPt() {
        return pt;
    }

    public void setPt(String pt) {
        this.pt = pt;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getDv() {
        return dv;
    }

    public void setDv(String dv) {
        this.dv = dv;
    }
}
