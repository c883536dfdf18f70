/*
 * Helpers of the AlgoX field parsers: the index of fields by AlgoX alias and extended alias, and
 * the grouping fields of a report's rows in row order.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser.specific.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXLatitudeAlgoXField;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

public class ParseUtils {

    /**
     * Builds a two-level index: the outer key is the AlgoX alias and the inner key is the extended
     * alias. The inner map keeps insertion order. A second field with the same pair replaces the
     * first but keeps its place.
     */
    public static void addToAllAliasFieldMap(AlgoXField algoXField, Map<String, Map<String, AlgoXField>> allAliasFieldMap) {
        allAliasFieldMap.computeIfAbsent(algoXField.getAlgoXAlias(), alias -> new LinkedHashMap<>())
                .put(algoXField.getAlgoXAliasExtend(), algoXField);
    }

    /** The dimensions and the multi-dimensional fields acting as dimensions, in row order. */
    public static List<AlgoXCalculateAlgoXField> getLatitudeFieldList(List<ReportField> rowFieldList,
            Map<String, AlgoXLatitudeAlgoXField> latitudeFieldMap, Map<String, AlgoXAggregateIndexAlgoXField> aggregateIndexFieldMap) {
        // The result follows the order of rowFieldList. A row field is skipped when it is neither
        // kind, when it is an aggregate index that is not flagged as a dimension, or when its map
        // has no entry for its extended alias. For example, rows [dimension A, aggregate B acting
        // as dimension, aggregate C] give [A, B]. This assumes A and B are both in their maps.
        List<AlgoXCalculateAlgoXField> latitudeFields = new ArrayList<>();
        for (ReportField field : rowFieldList) {
            String aliasExtend = AlgoXField.aliasExtendOf(field);
            // The containsKey check means a field not yet parsed into the map is dropped rather
            // than added as null.
            if (field instanceof LatitudeField && latitudeFieldMap.containsKey(aliasExtend)) {
                latitudeFields.add(latitudeFieldMap.get(aliasExtend));
            } else if (field instanceof AggregateIndexField && ((AggregateIndexField) field).isLatitudeField()
                    && aggregateIndexFieldMap.containsKey(aliasExtend)) {
                latitudeFields.add(aggregateIndexFieldMap.get(aliasExtend));
            }
        }
        return latitudeFields;
    }
}
