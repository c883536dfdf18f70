/*
 * Resolves a list of record ids of one entity to their display names, joined by commas.
 */
package kd.hr.hrptmc.business.repdesign.util;

import com.google.common.base.Joiner;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class DisplayNameUtil {

    public static String getNewestDisplayValue(List<String> ids, String entityNumber) {
        if (CollectionUtils.isEmpty(ids))
            return "";

        BasedataEntityType mainEntityType = (BasedataEntityType)MetadataServiceHelper.getDataEntityType(entityNumber);
        QFilter filter;
        // Ids arrive as strings and are parsed to Long when the entity's primary key is a long
        // property, so a non-numeric id throws NumberFormatException there.
        if (mainEntityType.getPrimaryKey() instanceof LongProp) {
            List<Long> longIds = ids.stream().map(Long::parseLong).collect(Collectors.toList());
             filter = new QFilter("id", "in", longIds);
        } else {
             filter = new QFilter("id", "in", ids);
        }

        String name = mainEntityType.getNameProperty();

        // Only the entity's name property is selected. Names come back in query order, not input
        // order, and ids with no record are simply absent: ids 1,2,3 with record 3 missing give
        // "A,B".
        DynamicObjectCollection colls = QueryServiceHelper.query(entityNumber, name,
            new QFilter[]{filter});
        if (null == colls || colls.isEmpty())
            return "";
        return Joiner.on(",").join(
            colls.stream().map(dy -> dy.getString(name)).collect(Collectors.toList()));
    }
}
