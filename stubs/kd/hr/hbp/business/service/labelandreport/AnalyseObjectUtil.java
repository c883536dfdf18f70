/*
 * Stand-in of the HR layer's analysis-object helper: copies a stored multi-language value into a
 * plain LocaleString, strips the decorations of a report alias, classifies complex and control
 * types, and finds the base data behind a field alias: the alias of a joined entity followed by a
 * property path ("emp.adminorg.name"), walked on the entity's metadata.
 */
package kd.hr.hbp.business.service.labelandreport;

import java.util.EnumSet;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;

public class AnalyseObjectUtil {

    public static LocaleString getLocaleString(OrmLocaleValue value) {
        if (value == null) {
            return null;
        }
        LocaleString localeString = new LocaleString();
        localeString.putAll(value);
        return localeString;
    }

    /** The query-field alias behind a report alias: the part before a level (\u03b4) or variant (\u03b6) suffix. */
    public static String getOriginFieldAlias(String fieldAlias) {
        int cut = fieldAlias.length();
        for (char mark : new char[]{'\u03b4', '\u03b6'}) {
            int at = fieldAlias.indexOf(mark);
            cut = at >= 0 ? Math.min(cut, at) : cut;
        }
        return fieldAlias.substring(0, cut);
    }

    /** Whether a field of this complex type refers to base data: base data, historic base data or admin org. */
    public static boolean isBaseDataType(String complexType) {
        FieldComplexType type = FieldComplexType.getEnum(complexType);
        return type == FieldComplexType.BASE_DATA || type == FieldComplexType.HIS_BASE_DATA || type == FieldComplexType.ADMIN_ORG;
    }

    /** Whether a field of this control type picks its values from a list: combos and base-data, org, user and division pickers. */
    public static boolean isEnumType(String controlType) {
        FieldControlType type = FieldControlType.getFieldControlTypeByValue(controlType);
        return type != null && EnumSet.of(FieldControlType.COMBO, FieldControlType.MUL_COMBO, FieldControlType.BASE_DATA,
                FieldControlType.HIS_BASE_DATA, FieldControlType.ORG, FieldControlType.USER, FieldControlType.ADMIN_DIVISION).contains(type);
    }

    /** The base data entity of the last reference on the alias's path; null when it passes none. */
    public static String parseFieldAliasGetBaseDataNum(String entityNumber, String fieldAlias, MainEntityTypeUtil entityTypeUtil) {
        String[] path = fieldAlias.split("\\.");
        DynamicObjectType type = entityTypeUtil.getMainEntityType(entityNumber);
        String baseDataNum = null;
        for (int i = 1; i < path.length && type != null; i++) {
            DynamicProperty property = type.getProperty(path[i]);
            type = null;
            if (property instanceof BasedataProp) {
                baseDataNum = ((BasedataProp) property).getBaseEntityId();
                type = entityTypeUtil.getMainEntityType(baseDataNum);
            }
        }
        return baseDataNum;
    }
}
