/*
 * Stand-in of the HR layer's virtual-entity options: which report features the framework offers
 * on a virtual entity.
 */
package kd.hr.hbp.business.virtulentity;

public class VirtualConfigInfo {

    private boolean orgTree;
    private boolean customSort;
    private boolean fieldSort;
    private boolean totalRow;
    private boolean hisDateQuery;

    public void setOrgTree(boolean orgTree) {
        this.orgTree = orgTree;
    }

    public void setCustomSort(boolean customSort) {
        this.customSort = customSort;
    }

    public void setFieldSort(boolean fieldSort) {
        this.fieldSort = fieldSort;
    }

    public void setTotalRow(boolean totalRow) {
        this.totalRow = totalRow;
    }

    public void setHisDateQuery(boolean hisDateQuery) {
        this.hisDateQuery = hisDateQuery;
    }
}
