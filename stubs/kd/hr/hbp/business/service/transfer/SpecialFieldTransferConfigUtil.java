/*
 * Stand-in of the HR layer's transfer helper for base-data fields. The business key of a base-data
 * row is its number (its id when the entity has no number). Export reads the key values of the
 * given ids from the store; import finds the local ids of the given key values and records the
 * errors of the rows whose keys are not found.
 */
package kd.hr.hbp.business.service.transfer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.init.ITransferConfPostMicroService;
import kd.hr.hbp.business.init.model.transfer.FieldBean;
import kd.hr.hbp.business.init.model.transfer.RowDataBean;
import kd.hr.hbp.business.init.model.transfer.TransferFieldErrPromptBo;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class SpecialFieldTransferConfigUtil {

    /** Key values by "entityNumber|id", each in key-field order. */
    public static Map<String, Map<String, Object>> getBaseDataKeyValueMap(Set<String> baseDataNumbers,
            Map<String, List<Object>> baseDataIdMap, ITransferConfPostMicroService service) {
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (String number : baseDataNumbers) {
            List<Object> ids = number == null ? null : baseDataIdMap.get(number);
            if (ids == null || ids.isEmpty()) {
                continue;
            }
            String keyField = EntityMetadataCache.getDataEntityType(number).getProperty("number") == null ? "id" : "number";
            for (DynamicObject row : new HRBaseServiceHelper(number).queryOriginalCollection("id," + keyField,
                    new QFilter[]{new QFilter("id", "in", ids)})) {
                Map<String, Object> keyValues = new LinkedHashMap<>();
                keyValues.put(keyField, row.get(keyField));
                result.put(number + "|" + row.get("id"), keyValues);
            }
        }
        return result;
    }

    /** Local ids by entity number, then by the key values joined with "|" in key-field order. */
    public static Map<String, Map<String, String>> queryDataResultMap(Map<String, Map<String, Set<Object>>> baseDataKeyFieldValMap) {
        Map<String, Map<String, String>> result = new HashMap<>();
        baseDataKeyFieldValMap.forEach((number, keyFieldValues) -> {
            if (number == null || keyFieldValues.isEmpty()) {
                return;
            }
            QFilter[] filters = keyFieldValues.entrySet().stream()
                    .map(entry -> new QFilter(entry.getKey(), "in", entry.getValue())).toArray(QFilter[]::new);
            Map<String, String> keyToId = new HashMap<>();
            for (DynamicObject row : new HRBaseServiceHelper(number).queryOriginalCollection(
                    "id," + String.join(",", keyFieldValues.keySet()), filters)) {
                keyToId.put(keyFieldValues.keySet().stream().map(key -> Objects.toString(row.get(key))).collect(Collectors.joining("|")),
                        String.valueOf(row.get("id")));
            }
            result.put(number, keyToId);
        });
        return result;
    }

    public static void addErrorMsg(String entityNumber, RowDataBean rowDataBean, FieldBean fieldBean,
            Map<Object, List<TransferFieldErrPromptBo>> errorMsg, ITransferConfPostMicroService service) {
        String message = fieldBean.getCustomErrorMsg() != null ? fieldBean.getCustomErrorMsg()
                : "No data of this tenant matches the business key of " + fieldBean.getFieldName() + ".";
        errorMsg.computeIfAbsent(rowDataBean.getRowPkId(), key -> new ArrayList<>())
                .add(new TransferFieldErrPromptBo(entityNumber, fieldBean.getFieldName(), message));
    }

    public static Optional<String> findNumberValue(Map<String, Object> baseDataKeyValue) {
        return Optional.ofNullable(baseDataKeyValue.get("number")).map(String::valueOf);
    }

    /** Appends "entity number(old id)," for a key not found. */
    public static void buildCustomErrorMsg(String baseDataNumber, String number, String oldId, StringBuilder builder,
            MainEntityTypeUtil entityTypeUtil) {
        builder.append(entityTypeUtil.getEntityDisplayName(baseDataNumber)).append(' ').append(number)
                .append('(').append(oldId).append("),");
    }
}
