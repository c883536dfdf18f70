/*
 * Small rules on report field paths shared by the field classes: whether a field shows a base-data
 * reference, and the id column that stands behind it.
 */
package kd.hr.hrptmc.common.util;

import kd.bos.dataentity.utils.StringUtils;

public class ReportCommonUtils {

    /**
     * A field shows base data when it has a base-data (or entity) number and its path ends in the
     * reference's name or number, for example "emp.adminorg.name".
     */
    public static boolean isBaseData(String entityOrBaseDataNum, String fieldPath) {
        if (StringUtils.isEmpty(entityOrBaseDataNum) || StringUtils.isEmpty(fieldPath)) {
            return false;
        }
        return fieldPath.endsWith(".name") || fieldPath.endsWith(".number");
    }

    /** The id column of the base-data reference that an alias or path shows: "emp.adminorg.name" gives "emp.adminorg.id". */
    public static String getFieldId(String baseDataNumber, String numberAlias) {
        int idx = numberAlias.lastIndexOf('.');
        return (idx < 0 ? numberAlias : numberAlias.substring(0, idx)) + ".id";
    }
}
