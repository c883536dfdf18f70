/*
 * Reads the group fields of analysis objects (hrptmc_anobjgroupfield, items in its "group" entry)
 * as AnObjGroupField, and turns chosen group items into a filter on the underlying query field.
 */
package kd.hr.hrptmc.business.anobj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.anobj.AnObjGroupField;
import kd.hr.hrptmc.common.model.anobj.QueryFieldBo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

public class AnObjGroupFieldService {

    private static final AnObjGroupFieldService INSTANCE = new AnObjGroupFieldService();

    private final HRBaseServiceHelper groupFieldHelper = new HRBaseServiceHelper("hrptmc_anobjgroupfield");

    public static AnObjGroupFieldService getInstance() {
        return INSTANCE;
    }

    /** The group fields with these ids; their query fields are taken from queryFields by id, or else read. */
    public List<AnObjGroupField> getGroupFields(List<Long> groupFieldIds, List<QueryFieldBo> queryFields) {
        return assemble(groupFieldHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", groupFieldIds)}), queryFields);
    }

    /** All group fields of an analysis object. */
    public List<AnObjGroupField> getGroupFields(Long anObjId, List<QueryFieldBo> queryFields) {
        return assemble(groupFieldHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("anobj", "=", anObjId)}), queryFields);
    }

    /** The group field with this id, or null. */
    public AnObjGroupField getGroupField(long groupFieldId) {
        List<AnObjGroupField> groupFields = getGroupFields(Collections.singletonList(groupFieldId), Collections.emptyList());
        return groupFields.isEmpty() ? null : groupFields.get(0);
    }

    /** The values a condition lists, comma-joined without blanks: " 7, 8," of a base-data group gives "7,8". */
    public static String extractConditionValue(String type, String condition) {
        return conditionValues(type, condition).stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /** The id of the first item shown with this name, or null. */
    public String findGroupItemIdByName(String itemName, AnObjGroupField groupField) {
        return groupField.getGroup().stream().filter(item -> item.getItemName() != null && itemName.equals(item.getItemName().getLocaleValue()))
                .map(AnObjGroupField.GroupItem::getId).findFirst().orElse(null);
    }

    /**
     * A filter on the underlying field (the id of a base-data field) that keeps the rows of any of
     * the items whose ids are listed (comma-separated). An item with no condition keeps the values
     * no other item lists. No known item gives a filter that keeps nothing.
     */
    public QFilter getGroupFieldQFilter(String groupItemIds, AnObjGroupField groupField) {
        List<String> ids = Arrays.asList(groupItemIds.split(","));
        String type = groupField.getType();
        String property = AnObjGroupField.TYPE_BASE_DATA.equals(type)
                ? ReportCommonUtils.getFieldId(groupField.getAnObjField().getBaseDataNum(), groupField.getAnObjField().getFieldAlias())
                : groupField.getAnObjField().getFieldAlias();
        QFilter result = null;
        for (AnObjGroupField.GroupItem item : groupField.getGroup()) {
            if (!ids.contains(item.getId())) {
                continue;
            }
            QFilter itemFilter;
            if (StringUtils.isEmpty(item.getItemCondition())) {
                List<Object> listed = new ArrayList<>();
                groupField.getGroup().forEach(other -> listed.addAll(conditionValues(type, other.getItemCondition())));
                itemFilter = new QFilter(property, "not in", listed);
            } else {
                itemFilter = new QFilter(property, "in", conditionValues(type, item.getItemCondition()));
            }
            result = result == null ? itemFilter : result.or(itemFilter);
        }
        return result == null ? new QFilter(property, "in", Collections.emptyList()) : result;
    }

    /** The values of a condition: base-data ids as numbers, other values as text. */
    private static List<Object> conditionValues(String type, String condition) {
        if (StringUtils.isEmpty(condition)) {
            return Collections.emptyList();
        }
        return Arrays.stream(condition.split(",")).map(String::trim).filter(value -> !value.isEmpty())
                .map(value -> AnObjGroupField.TYPE_BASE_DATA.equals(type) ? (Object) Long.valueOf(value) : value).collect(Collectors.toList());
    }

    private static List<AnObjGroupField> assemble(DynamicObject[] groupFieldDys, List<QueryFieldBo> queryFields) {
        Map<String, QueryFieldBo> fieldMap = new HashMap<>(queryFields.size());
        queryFields.forEach(field -> fieldMap.putIfAbsent(field.getId(), field));
        List<Long> missing = Arrays.stream(groupFieldDys).map(dy -> dy.getLong("anobjfield_id"))
                .filter(id -> !fieldMap.containsKey(String.valueOf(id))).distinct().collect(Collectors.toList());
        if (!missing.isEmpty()) {
            AnalyseObjectService.getInstance().queryAndAssembleQueryFields(missing).forEach(field -> fieldMap.put(field.getId(), field));
        }
        List<AnObjGroupField> groupFields = new ArrayList<>(groupFieldDys.length);
        for (DynamicObject groupFieldDy : groupFieldDys) {
            AnObjGroupField groupField = new AnObjGroupField();
            groupField.setId(groupFieldDy.getString("id"));
            groupField.setNumber(groupFieldDy.getString("number"));
            groupField.setName(LocaleStringUtils.getLocaleString(groupFieldDy.getLocaleString("name")));
            groupField.setType(groupFieldDy.getString("type"));
            groupField.setAnObjField(fieldMap.get(groupFieldDy.getString("anobjfield_id")));
            for (DynamicObject itemDy : groupFieldDy.getDynamicObjectCollection("group")) {
                AnObjGroupField.GroupItem item = new AnObjGroupField.GroupItem();
                item.setId(itemDy.getString("id"));
                item.setItemName(LocaleStringUtils.getLocaleString(itemDy.getLocaleString("itemname")));
                item.setItemCondition(itemDy.getString("itemcondition"));
                groupField.getGroup().add(item);
            }
            groupFields.add(groupField);
        }
        return groupFields;
    }
}
