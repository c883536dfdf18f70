/*
 * Part of the platform stand-in (no platform class): the HR org app's structure-project service
 * behind HRMServiceHelper ("haos", "IHAOSStructProjectService"). It keeps the org-structure config
 * of an entity's org fields in haos_structproconfig: per field the org types allowed (otclassify,
 * ids joined by ",") and the structure projects used. It also answers the structure info of orgs
 * from the haos_adminorghrf7 rows of the store.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.haos.common.model.struct.StructProjectConfigDto;
import kd.hr.haos.common.model.struct.StructProjectConfigFieldEntryDto;
import kd.hr.haos.common.model.struct.StructProjectConfigQueryParam;
import kd.hr.haos.common.model.struct.StructProjectConfigSubEntryDto;

public class StructProjectService {

    private static MainEntityType type() {
        return EntityMetadataCache.getDataEntityType("haos_structproconfig");
    }

    private static List<DynamicObject> configs(String entityNumber) {
        return Orm.select(type(), new QFilter[]{new QFilter("entitytype", "=", entityNumber)}, null);
    }

    /**
     * The configs of the asked fields, as maps {propkey, otclassify: HashSet of ids, structproject:
     * list of {id, enable} when withProjects}; null when none of the fields has one.
     */
    public List<Map<String, Object>> queryBatchStructProConfig(StructProjectConfigQueryParam[] params, Boolean withProjects) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (StructProjectConfigQueryParam param : params) {
            for (DynamicObject config : configs(param.getEntityType())) {
                for (DynamicObject field : config.getDynamicObjectCollection("fieldentry")) {
                    if (param.getPropKeys().contains(field.getString("propkey"))) {
                        Map<String, Object> fieldConfig = new HashMap<>();
                        fieldConfig.put("propkey", field.getString("propkey"));
                        fieldConfig.put("otclassify", Arrays.stream(field.getString("otclassify").split(",")).filter(id -> !id.isEmpty())
                                .map(Long::valueOf).collect(Collectors.toCollection(HashSet::new)));
                        if (Boolean.TRUE.equals(withProjects)) {
                            fieldConfig.put("structproject", field.getDynamicObjectCollection("subentry").stream().map(project -> {
                                Map<String, Object> projectConfig = new HashMap<>();
                                projectConfig.put("id", project.getLong("structproject"));
                                projectConfig.put("enable", project.getString("enable"));
                                return projectConfig;
                            }).collect(Collectors.toList()));
                        }
                        result.add(fieldConfig);
                    }
                }
            }
        }
        return result.isEmpty() ? null : result;
    }

    /** Adds the field configs to each entity's config; a field's earlier config is replaced. */
    public void addBatchStructProjectConfig(List<StructProjectConfigDto> configs) {
        for (StructProjectConfigDto dto : configs) {
            List<DynamicObject> found = configs(dto.getEntityNumber());
            DynamicObject config = found.isEmpty() ? new DynamicObject(type()) : found.get(0);
            config.set("entitytype", dto.getEntityNumber());
            DynamicObjectCollection fields = config.getDynamicObjectCollection("fieldentry");
            List<String> keys = dto.getFieldEntry().stream().map(StructProjectConfigFieldEntryDto::getPropKey).collect(Collectors.toList());
            fields.removeIf(field -> keys.contains(field.getString("propkey")));
            for (StructProjectConfigFieldEntryDto entry : dto.getFieldEntry()) {
                DynamicObject field = fields.addNew();
                field.set("propkey", entry.getPropKey());
                field.set("columnname", entry.getColumnName());
                field.set("otclassify", entry.getOtClassifyIds().stream().map(String::valueOf).collect(Collectors.joining(",")));
                field.set("issyspreset", entry.isEntryIsSysPreset());
                field.set("isallowmodify", entry.getIsAllowModify());
                for (StructProjectConfigSubEntryDto sub : entry.getSubEntryEntity() == null ? new ArrayList<StructProjectConfigSubEntryDto>()
                        : entry.getSubEntryEntity()) {
                    DynamicObject project = field.getDynamicObjectCollection("subentry").addNew();
                    project.set("structproject", sub.getStructProjectId());
                    project.set("enable", sub.getEnable());
                    project.set("issyspreset", sub.isSubEntryIsSysPreset());
                }
            }
            Orm.save(new DynamicObject[]{config});
        }
    }

    /**
     * The structure info of the orgs (business ids) in one structure project at a date (the
     * current versions when the date is null), keyed by business id as text.
     */
    public Map<String, Map<String, Object>> queryStructInfoByProId(List<?> boIds, Date date, Long structProjectId, Boolean withLongNumber) {
        QFilter filter = new QFilter("boid", "in", boIds).and("structproject", "=", structProjectId);
        if (date == null) {
            filter.and("iscurrentversion", "=", true);
        } else {
            filter.and("bsed", "<=", date).and("bsled", ">=", date);
        }
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper("haos_adminorghrf7").queryOriginalArray(
                "id, boid, number, structlongnumber", new QFilter[]{filter})) {
            Map<String, Object> info = new HashMap<>();
            info.put("id", row.getLong("id"));
            info.put("number", row.getString("number"));
            info.put("structlongnumber", row.getString("structlongnumber"));
            result.put(row.getString("boid"), info);
        }
        return result;
    }
}
