/*
 * Small rules on report field paths shared by the field classes: whether a field shows a base-data
 * reference, and the id column that stands behind it.
 */
package kd.hr.hrptmc.common.util;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;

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

    /**
     * The entity that holds the last field of a path read from entityNumber: each reference on the
     * way leads on to its base-data entity, so "emp.adminorg" gives the entity that emp refers to.
     * Entry names and plain fields keep the entity.
     */
    public static String getRealEntityNumber(String entityNumber, String fieldNumber) {
        String[] segments = fieldNumber.split("\\.");
        String current = entityNumber;
        for (int i = 0; i < segments.length - 1; i++) {
            IDataEntityProperty property = EntityMetadataCache.getDataEntityType(current).findProperty(segments[i]);
            if (property instanceof BasedataProp) {
                current = ((BasedataProp) property).getBaseEntityId();
            }
        }
        return current;
    }
}
