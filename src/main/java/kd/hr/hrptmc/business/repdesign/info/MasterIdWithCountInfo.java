/*
 * Pairs a fixed master id and row count with a mutable hasMore flag.
 */
package kd.hr.hrptmc.business.repdesign.info;

public class MasterIdWithCountInfo {
    private final Object masterId;
    private final int rowCount;
    private boolean hasMore;

    public MasterIdWithCountInfo(Object masterId, int rowCount) {
        this.masterId = masterId;
        this.rowCount = rowCount;
        // Every new instance starts with hasMore true; only setHasMore can change it, while
        // masterId and rowCount stay fixed.
        this.hasMore = true;
    }

    public Object getMasterId() {
        return masterId;
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
