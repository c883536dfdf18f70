/*
 * Stand-in of the HR history model's data status: a version row is temporary, effective,
 * expired (was effective, replaced by a later version) or discarded.
 */
package kd.hr.hbp.common.constants.history;

import java.util.Arrays;
import java.util.List;

public enum HisModelDataStatusEnum {
    TEMP("-1"),
    EFFECTING("1"),
    EXPIRED("2"),
    DISCARDED("0");

    private final String status;

    HisModelDataStatusEnum(String status) {
        this.status = status;
    }

    /** The statuses of versions that held data in their time: effective and expired. */
    public static List<String> availableStatus() {
        return Arrays.asList(EFFECTING.status, EXPIRED.status);
    }
}
