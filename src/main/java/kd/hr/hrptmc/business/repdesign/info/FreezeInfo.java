/*
 * The frozen rows of a report config: how many top rows stay in place when scrolling.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class FreezeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int freezeNum;

    public FreezeInfo() {
    }

    public FreezeInfo(int freezeNum) {
        this.freezeNum = freezeNum;
    }

    public int getFreezeNum() {
        return freezeNum;
    }

    public void setFreezeNum(int freezeNum) {
        this.freezeNum = freezeNum;
    }
}
