/*
 * Stand-in of the HR query layer's entity-type helper: the entity types of the metadata files.
 */
package kd.hr.hbp.business.service.complexobj.util;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;

public class MainEntityTypeUtil {

    public MainEntityType getMainEntityType(String entityNumber) {
        return EntityMetadataCache.getDataEntityType(entityNumber);
    }

    public String getEntityDisplayName(String entityNumber) {
        return getMainEntityType(entityNumber).getDisplayName().getLocaleValue();
    }
}
