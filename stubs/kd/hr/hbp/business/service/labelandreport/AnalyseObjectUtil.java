/*
 * Stand-in of the HR layer's analysis-object helper. A field alias is the alias of a joined entity
 * followed by a property path ("emp.adminorg.name"); the path is walked on the entity's metadata.
 */
package kd.hr.hbp.business.service.labelandreport;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;

public class AnalyseObjectUtil {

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
