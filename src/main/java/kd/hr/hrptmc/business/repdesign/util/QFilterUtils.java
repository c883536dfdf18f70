/*
 * Small query helpers: prop2Id picks the key used to filter a field, and getHisTimeQFilter builds
 * a history validity-range condition.
 */
package kd.hr.hrptmc.business.repdesign.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;

public class QFilterUtils {

    public static String prop2Id(FieldInfo fieldInfo) {
        if (fieldInfo.getBaseData()) {
            return fieldInfo._getBaseDataId();
        }
        return fieldInfo.getNumber();
    }

    /**
     * Returns two separate filters, start key at most startDate and end key at least endDate,
     * leaving it to the caller to combine them.
     */
    public static List<QFilter> getHisTimeQFilter(String startDateKey, Object startDate, String endDateKey, Object endDate) {
        List<QFilter> onList = new ArrayList<>(2);
        onList.add(new QFilter(startDateKey, "<=", startDate));
        onList.add(new QFilter(endDateKey, ">=", endDate));
        return onList;
    }
}
