/*
 * Collects the changes to a display scheme's fields as three lists: fields to create, fields to
 * update and ids to delete. Each list starts empty so callers can add to it without a null check,
 * and the setters replace a list as a whole.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 展示方案变更信息
 */
public class DisplaySchemeChangeInfo {

    private List<RptDisplaySchemeFieldInfo> newColls;

    private List<RptDisplaySchemeFieldInfo> updateColls;

    private List<Long> deleteIds;

    /**
     * The capacity of 10 is only an initial size; the lists grow as entries are added.
     */
    public DisplaySchemeChangeInfo() {
        this.newColls = new ArrayList<>(10);
        this.updateColls = new ArrayList<>(10);
        this.deleteIds = new ArrayList<>(10);
    }

    public List<RptDisplaySchemeFieldInfo> getNewColls() {
        return newColls;
    }

    public void setNewColls(List<RptDisplaySchemeFieldInfo> newColls) {
        this.newColls = newColls;
    }

    public List<RptDisplaySchemeFieldInfo> getUpdateColls() {
        return updateColls;
    }

    public void setUpdateColls(List<RptDisplaySchemeFieldInfo> updateColls) {
        this.updateColls = updateColls;
    }

    public List<Long> getDeleteIds() {
        return deleteIds;
    }

    public void setDeleteIds(List<Long> deleteIds) {
        this.deleteIds = deleteIds;
    }
}
