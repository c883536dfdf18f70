/*
 * Serializable value holder for how one row is shown in a user display scheme: its labels, its
 * visibility, freeze and enable flags, and an ordering number. Access is only through plain
 * getters and setters.
 */
package kd.hr.hrptmc.business.repdesign.display;

import java.io.Serializable;

public class UserDisplayRow implements Serializable {
    /**
     * Changing this value makes rows serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -1;

    private long rowField;

    private String rowDisplayName;

    private String rowSecondaryHeader;

    /**
     * The boolean flags default to false and seq defaults to 0 until they are set.
     */
    private boolean rowHide;

    private boolean rowFreeze;

    private boolean enable;

    private int seq;

    public long getRowField() {
        return rowField;
    }

    public void setRowField(long rowField) {
        this.rowField = rowField;
    }

    public String getRowDisplayName() {
        return rowDisplayName;
    }

    public void setRowDisplayName(String rowDisplayName) {
        this.rowDisplayName = rowDisplayName;
    }

    public String getRowSecondaryHeader() {
        return rowSecondaryHeader;
    }

    public void setRowSecondaryHeader(String rowSecondaryHeader) {
        this.rowSecondaryHeader = rowSecondaryHeader;
    }

    public boolean isRowHide() {
        return rowHide;
    }

    public void setRowHide(boolean rowHide) {
        this.rowHide = rowHide;
    }

    public boolean isRowFreeze() {
        return rowFreeze;
    }

    public void setRowFreeze(boolean rowFreeze) {
        this.rowFreeze = rowFreeze;
    }


    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
