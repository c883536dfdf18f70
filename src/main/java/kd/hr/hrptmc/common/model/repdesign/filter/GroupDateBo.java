/*
 * One begin/end date pair of a group-date filter: the entity (en), and the field path and field id of
 * the begin date (bf, bi) and of the end date (ef, ei). A row's value lies in the filtered period when
 * its begin date is on or before the period's start and its end date on or after the period's end.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

import java.io.Serializable;

public class GroupDateBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String en;

    private String bf;

    private String bi;

    private String ef;

    private String ei;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getBf() {
        return bf;
    }

    public void setBf(String bf) {
        this.bf = bf;
    }

    public String getBi() {
        return bi;
    }

    public void setBi(String bi) {
        this.bi = bi;
    }

    public String getEf() {
        return ef;
    }

    public void setEf(String ef) {
        this.ef = ef;
    }

    public String getEi() {
        return ei;
    }

    public void setEi(String ei) {
        this.ei = ei;
    }
}
