/*
 * Turns a report's row fields into AlgoX field wrappers, sorted by kind into insertion-ordered
 * maps keyed by extended alias. It also registers them in a shared alias index and derives the row
 * sort fields from the query plan's order fields. All of this happens in the constructor.
 * initQueryOrder must run before init, because addRowOrderField reads queryOrderFieldMap while
 * fields are being put. Afterwards the getters expose filtered field lists and look up unique keys
 * and extended aliases. They also build the sort specification strings for a DataSetX, keeping
 * only columns its row meta actually contains.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser.specific;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algox.DataSetX;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.complexobj.IReportQueryPlan;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXAggregateIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXCalculateAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXEntityPrimitiveIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXLatitudeAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXNonAggIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXOrderAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.field.AlgoXPresetIndexAlgoXField;
import kd.hr.hrptmc.business.repcalculate.algox.parser.AlgoXFieldParser;
import kd.hr.hrptmc.business.repcalculate.algox.parser.specific.utils.ParseUtils;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.AggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.EntityPrimitiveIndexField;
import kd.hr.hrptmc.business.repdesign.field.LatitudeField;
import kd.hr.hrptmc.business.repdesign.field.NonAggregateIndexField;
import kd.hr.hrptmc.business.repdesign.field.PresetIndexField;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

/**
 * 行匹配字段
 */
public class RowFieldParser implements Serializable {

    private static final long serialVersionUID = 183197466249346977L;

    /**
     * Row fields in their configured order; getLatitudeFieldList passes this order to ParseUtils,
     * so the result follows the report layout rather than map order.
     */
    private final List<ReportField> rowFieldList;
    protected AlgoXFieldParser algoXFieldParser;
    /**
     * 行纬度字段集合
     */
    private final Map<String, AlgoXLatitudeAlgoXField> latitudeFieldMap = new LinkedHashMap<>();
    /**
     * 行实体预置属性字段集合
     */
    private final Map<String, AlgoXEntityPrimitiveIndexAlgoXField> entityPrimitiveIndexFieldMap = new LinkedHashMap<>();
    /**
     * 行聚合指标字段集合
     */
    private final Map<String, AlgoXAggregateIndexAlgoXField> aggregateIndexFieldMap = new LinkedHashMap<>();
    /**
     * 行预置指标字段集合
     */
    private final Map<String, AlgoXPresetIndexAlgoXField> presetIndexFieldMap = new LinkedHashMap<>();
    /**
     * 行非聚合指标字段集合
     */
    private final Map<String, AlgoXNonAggIndexAlgoXField> nonAggIndexFieldMap = new LinkedHashMap<>();
    /**
     * 行字段排序字段集合
     */
    private final List<AlgoXOrderAlgoXField> rowOrderFieldList = Lists.newArrayListWithExpectedSize(10);

    /**
     * Query plan order fields keyed by alias; initQueryOrder replaces this empty map only when the
     * plan returns a non-null list.
     */
    private Map<String, OrderField> queryOrderFieldMap = Maps.newHashMapWithExpectedSize(16);
    /**
     * 所有别名对应字段集合
     */
    private final Map<String, Map<String, AlgoXField>> allAliasFieldMap = Maps.newHashMapWithExpectedSize(16);

    /**
     * True only when the calculate info supplied at least one row field, even if none matched a
     * known field kind.
     */
    private boolean parseFlag;

    /**
     * 初始化
     */
    public RowFieldParser(IReportQueryPlan reportQueryPlan, ReportCalculateInfo calculateInfo,
                          AlgoXFieldParser algoXFieldParser) {
        // Must come first: addRowOrderField, called during init, looks up queryOrderFieldMap, and
        // an unfilled map would send every field to the fallback branch or drop its ordering.
        initQueryOrder(reportQueryPlan);
        this.rowFieldList = calculateInfo.getRowFieldList();
        this.algoXFieldParser = algoXFieldParser;
        this.parseFlag = init(calculateInfo);
    }

    private boolean init(ReportCalculateInfo calculateInfo) {
        boolean parseFlag = false;
        // A null or empty row field list leaves every map and the order list empty and returns
        // false.
        if (!CollectionUtils.isEmpty(this.rowFieldList)) {
            for (ReportField reportField : this.rowFieldList) {
                // These are independent ifs rather than else-if, so a field that is an instance of
                // several field types is put into every matching map.
                if (reportField instanceof LatitudeField) {
                    LatitudeField latitudeField = (LatitudeField) reportField;
                    putLatitudeField(latitudeField, calculateInfo);
                }
                if (reportField instanceof EntityPrimitiveIndexField) {
                    EntityPrimitiveIndexField entityPrimitiveIndexField = (EntityPrimitiveIndexField) reportField;
                    putEntityPrimitiveIndexField(entityPrimitiveIndexField);
                }
                //新增聚合指标
                if (reportField instanceof AggregateIndexField) {
                    AggregateIndexField aggregateIndexField = (AggregateIndexField) reportField;
                    putAggregateIndexField(aggregateIndexField, calculateInfo);
                }
                //预置指标与非聚合指标
                if (reportField instanceof PresetIndexField) {
                    putPresetIndexField((PresetIndexField) reportField);
                }
                if (reportField instanceof NonAggregateIndexField) {
                    putNonAggIndexField((NonAggregateIndexField) reportField);
                }
            }

            // When at least one order field has a sequence, unnumbered ones are dropped and the
            // rest sorted ascending, e.g. sequences [2, null, 1] become [1, 2]; with no sequences
            // at all, the order of rowFieldList is kept.
            if (this.rowOrderFieldList.stream().anyMatch(field -> field.getOrderSeq() != null)) {
                //存在配了序号的排序字段时，没有配序号的要去掉
                this.rowOrderFieldList.removeIf(field -> field.getOrderSeq() == null);
                this.rowOrderFieldList.sort(Comparator.comparingInt(AlgoXOrderAlgoXField::getOrderSeq));
            }

            // Set whenever the list was non-empty, regardless of how many fields were recognised.
            parseFlag = true;
        }
        return parseFlag;
    }

    private void initQueryOrder(IReportQueryPlan reportQueryPlan) {
        List<OrderField> orderFields = reportQueryPlan.getOrderFields();
        if (orderFields != null) {
            // The merge function keeps the first order field for a duplicate alias, so a later
            // entry with the same alias is ignored instead of throwing.
            this.queryOrderFieldMap =
                    orderFields.stream().collect(Collectors.toMap(OrderField::getAlias, orderField -> orderField, (x, y) -> x));
        }
    }

    private void putLatitudeField(LatitudeField latitudeField, ReportCalculateInfo calculateInfo) {
        String fieldAlias = latitudeField.getFieldAlias();
        // The AlgoX field info is looked up by the raw report alias, not by the extended alias
        // used as the map key.
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXLatitudeAlgoXField algoXLatitudeField = new AlgoXLatitudeAlgoXField(latitudeField, algoxFieldInfo);
        // Keyed by extended alias: a second field with the same extended alias replaces the value
        // but keeps the first insertion position in the LinkedHashMap.
        this.latitudeFieldMap.put(algoXLatitudeField.getAlgoXAliasExtend(), algoXLatitudeField);
        ParseUtils.addToAllAliasFieldMap(algoXLatitudeField, allAliasFieldMap);

        // Only latitude and aggregate index fields can produce row order fields; entity primitive,
        // preset and non-aggregate fields never do.
        addRowOrderField(latitudeField, calculateInfo, fieldAlias);
    }

    private void putEntityPrimitiveIndexField(EntityPrimitiveIndexField entityPrimitiveIndexField) {
        String fieldAlias = entityPrimitiveIndexField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXEntityPrimitiveIndexAlgoXField algoXEntityPrimitiveIndexField =
                new AlgoXEntityPrimitiveIndexAlgoXField(entityPrimitiveIndexField, algoxFieldInfo);

        // No order field is added here, so entity primitive fields are never sorted through
        // rowOrderFieldList.
        this.entityPrimitiveIndexFieldMap.put(algoXEntityPrimitiveIndexField.getAlgoXAliasExtend(),
                algoXEntityPrimitiveIndexField);
        ParseUtils.addToAllAliasFieldMap(algoXEntityPrimitiveIndexField, allAliasFieldMap);
    }

    private void putAggregateIndexField(AggregateIndexField aggregateIndexField,
                                        ReportCalculateInfo calculateInfo) {
        String fieldAlias = aggregateIndexField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXAggregateIndexAlgoXField algoxAggregateIndexAlgoxField =
                new AlgoXAggregateIndexAlgoXField(aggregateIndexField, algoxFieldInfo);
        this.aggregateIndexFieldMap.put(algoxAggregateIndexAlgoxField.getAlgoXAliasExtend(), algoxAggregateIndexAlgoxField);
        ParseUtils.addToAllAliasFieldMap(algoxAggregateIndexAlgoxField, allAliasFieldMap);

        addRowOrderField(aggregateIndexField, calculateInfo, fieldAlias);
    }

    /**
     * 增加排序字段信息
     */
    protected void addRowOrderField(ReportField reportField, ReportCalculateInfo calculateInfo, String fieldAlias) {
        String sortOrder = reportField.getSortord();
        AdminOrgSummaryInfo adminOrgSummaryInfo = calculateInfo.getAdminOrgSummaryInfo();
        //树形展示时不在此处添加排序字段
        if (adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow()) {
            return;
        }

        //只有要排序的或有取数顺序的才有
        if (!SortEnum.NONE.getValue().equals(sortOrder)) {
            OrderField orderField = this.queryOrderFieldMap.get(fieldAlias);
            if (orderField != null) {
                // The custom flag is true only when the field's sort order equals CUSTOM;
                // ascending or descending plan entries pass false.
                AlgoXOrderAlgoXField orderAlgoXField =
                        new AlgoXOrderAlgoXField(orderField, reportField,
                                SortEnum.CUSTOM.getValue().equals(sortOrder));
                //标记依赖字段的排序
                orderAlgoXField.setDependSortField(reportField.isDependField());
                // Plan-based order fields carry the field's depend flag, which the fallback branch
                // below does not set.
                this.rowOrderFieldList.add(orderAlgoXField);
            } else if (ReportCalculateInfo.REPORT_TYPE_SUMMARY.equals(calculateInfo.getReportType())
                    || kd.bos.util.CollectionUtils.isNotEmpty(calculateInfo.getTransposeConfigInfoList())) {
                //查询方案中没有该字段的排序时，手动构造一个升序排序字段
                orderField = new OrderField(fieldAlias, fieldAlias,
                        DataTypeEnum.of(reportField.getFieldType()),
                        SortEnum.ASC.getValue(), false);
                // Reached only when the plan has no order for this alias and the report type is
                // "0" or transpose configs exist; the built field sorts ascending by the raw alias
                // and is never custom. Otherwise the field gets no order at all.
                AlgoXOrderAlgoXField orderAlgoXField =
                        new AlgoXOrderAlgoXField(orderField, reportField, false);
                this.rowOrderFieldList.add(orderAlgoXField);
            }
        }
    }

    @ExcludeFromJacocoGeneratedReport
    private void putPresetIndexField(PresetIndexField presetIndexField) {
        String fieldAlias = presetIndexField.getFieldAlias();
        AlgoXFieldInfo algoxFieldInfo = algoXFieldParser.getAlgoXFieldInfo(fieldAlias);
        AlgoXPresetIndexAlgoXField algoxPresetIndexAlgoxField =
                new AlgoXPresetIndexAlgoXField(presetIndexField, algoxFieldInfo);
        // Preset fields are also registered in allAliasFieldMap, and are additionally searched
        // directly by getUniqueKeyByAlgoXAlias and getAlgoXAliasExtend(String).
        this.presetIndexFieldMap.put(algoxPresetIndexAlgoxField.getAlgoXAliasExtend(), algoxPresetIndexAlgoxField);
        ParseUtils.addToAllAliasFieldMap(algoxPresetIndexAlgoxField, allAliasFieldMap);

    }

    @ExcludeFromJacocoGeneratedReport
    private void putNonAggIndexField(NonAggregateIndexField nonAggregateIndexField) {
        // Unlike the other kinds, no AlgoXFieldInfo is fetched and the field is not added to
        // allAliasFieldMap, so it is reachable only through getUniqueKeyByAlgoXAliasExtend.
        AlgoXNonAggIndexAlgoXField algoXNonAggIndexAlgoXField =
                new AlgoXNonAggIndexAlgoXField(nonAggregateIndexField);
        this.nonAggIndexFieldMap.put(algoXNonAggIndexAlgoXField.getAlgoXAliasExtend(), algoXNonAggIndexAlgoXField);
    }

    /**
     * 获取行纬度度量字段列表
     *
     * @return 行纬度度量/计算字段列表
     */
    public List<AlgoXCalculateAlgoXField> getLatitudeFieldList() {
        // Merges latitude and aggregate index wrappers according to the row field order; the
        // lookup itself is done in ParseUtils.
        return ParseUtils.getLatitudeFieldList(this.rowFieldList, this.latitudeFieldMap, this.aggregateIndexFieldMap);
    }

    /**
     * 获取行实体预置属性字段列表
     *
     * @return 不含依赖字段的行实体预置属性字段列表
     */
    public List<AlgoXEntityPrimitiveIndexAlgoXField> getEntityPrimitiveIndexFieldList() {
        // Drops depend fields; getEntityPrimitiveIndexFieldListWithDp keeps them.
        return this.entityPrimitiveIndexFieldMap.values().stream()
                .filter(algoXEntityPrimitiveIndexAlgoXField ->
                        !algoXEntityPrimitiveIndexAlgoXField.getEntityPrimitiveIndexField().isDependField())
                .collect(Collectors.toList());
    }

    /**
     * 获取行聚合指标字段列表
     *
     * @return 行聚合指标字段列表
     */
    public List<AlgoXAggregateIndexAlgoXField> getAggregateIndexFieldList() {
        // Keeps only aggregate fields flagged as index fields; depend status is not checked.
        return this.aggregateIndexFieldMap.values().stream()
                .filter(algoXAggregateIndexAlgoXField -> algoXAggregateIndexAlgoXField.getAggregateIndexField().isIndexField())
                .collect(Collectors.toList());
    }

    public List<AlgoXPresetIndexAlgoXField> getPresetIndexFieldList() {
        // Excludes depend fields; getPresetIndexFieldListWithDp returns them all.
        return this.presetIndexFieldMap.values().stream()
                .filter(algoXPresetIndexAlgoXField -> !algoXPresetIndexAlgoXField.getPresetIndexField().isDependField())
                .collect(Collectors.toList());
    }

    /**
     * 获取行实体预置属性字段列表
     * 含依赖字段
     *
     * @return 行实体预置属性字段列表
     */
    public List<AlgoXEntityPrimitiveIndexAlgoXField> getEntityPrimitiveIndexFieldListWithDp() {
        // Returns a new list, so callers may change it without touching the map.
        return new ArrayList<>(this.entityPrimitiveIndexFieldMap.values());
    }

    /**
     * 获取行聚合指标字段列表
     *
     * @return 行聚合指标字段列表
     */
    public List<AlgoXAggregateIndexAlgoXField> getAggregateIndexFieldListWithDp() {
        // Applies the same isIndexField filter as getAggregateIndexFieldList, so both methods
        // return the same fields.
        return this.aggregateIndexFieldMap.values().stream()
                .filter(algoXAggregateIndexAlgoXField -> algoXAggregateIndexAlgoXField.getAggregateIndexField().isIndexField())
                .collect(Collectors.toList());
    }

    public List<AlgoXPresetIndexAlgoXField> getPresetIndexFieldListWithDp() {
        return new ArrayList<>(this.presetIndexFieldMap.values());
    }

    public String getUniqueKeyByAlgoXAliasExtend(String algoXAliasExtend) {
        // The maps are searched in a fixed order (latitude, entity primitive, aggregate, preset,
        // non-aggregate); the first hit wins, and null means no row field has this extended alias.
        AlgoXLatitudeAlgoXField latitudeAlgoXField = this.latitudeFieldMap.get(algoXAliasExtend);
        if (latitudeAlgoXField != null) {
            return latitudeAlgoXField.getLatitudeField().getUniqueKey();
        }

        AlgoXEntityPrimitiveIndexAlgoXField algoXEntityPrimitiveIndexAlgoxField =
                this.entityPrimitiveIndexFieldMap.get(algoXAliasExtend);
        if (algoXEntityPrimitiveIndexAlgoxField != null) {
            return algoXEntityPrimitiveIndexAlgoxField.getEntityPrimitiveIndexField().getUniqueKey();
        }
        AlgoXAggregateIndexAlgoXField algoXAggregateIndexAlgoxField = this.aggregateIndexFieldMap.get(algoXAliasExtend);
        if (algoXAggregateIndexAlgoxField != null) {
            return algoXAggregateIndexAlgoxField.getAggregateIndexField().getUniqueKey();
        }
        AlgoXPresetIndexAlgoXField algoXPresetIndexAlgoxField = this.presetIndexFieldMap.get(algoXAliasExtend);
        if (algoXPresetIndexAlgoxField != null) {
            return algoXPresetIndexAlgoxField.getPresetIndexField().getUniqueKey();
        }
        AlgoXNonAggIndexAlgoXField algoXNonAggIndexAlgoXField = this.nonAggIndexFieldMap.get(algoXAliasExtend);
        if (algoXNonAggIndexAlgoXField != null) {
            return algoXNonAggIndexAlgoXField.getNonAggregateIndexField().getUniqueKey();
        }
        return null;
    }

    public boolean checkIfDependField(String algoXAliasExtend) {
        // Only latitude fields are checked; an extended alias belonging to any other kind, or to
        // none, yields false.
        AlgoXLatitudeAlgoXField latitudeAlgoXField = this.latitudeFieldMap.get(algoXAliasExtend);
        if (latitudeAlgoXField != null) {
            return latitudeAlgoXField.getLatitudeField().isDependField();
        }
        return false;
    }

    public String getAlgoXAliasExtend(ReportField reportField) {
        // The report alias is normalised with replaceAlgoxAlias before the lookup, then the fields
        // sharing that alias are told apart by unique key; null when the alias or the key is not
        // found.
        Map<String, AlgoXField> algoXExtendToFieldMap =
                this.allAliasFieldMap.get(AlgoXFieldInfo.replaceAlgoxAlias(reportField.getFieldAlias()));
        if (algoXExtendToFieldMap != null) {
            for (Map.Entry<String, AlgoXField> algoXFieldEntry : algoXExtendToFieldMap.entrySet()) {
                AlgoXField algoXField = algoXFieldEntry.getValue();
                if (algoXField.getUniqueKey().equals(reportField.getUniqueKey())) {
                    return algoXField.getAlgoXAliasExtend();
                }
            }
        }
        return null;
    }

    public Set<String> getUniqueKeyByAlgoXAlias(String algoXAlias) {
        // The set removes duplicates between the alias index and the preset lookup.
        Set<String> uniqueKeys = Sets.newHashSetWithExpectedSize(16);
        Map<String, AlgoXField> algoXExtendToFieldMap =
                this.allAliasFieldMap.get(algoXAlias);
        if (algoXExtendToFieldMap != null) {
            for (Map.Entry<String, AlgoXField> algoXFieldEntry : algoXExtendToFieldMap.entrySet()) {
                AlgoXField algoXField = algoXFieldEntry.getValue();
                uniqueKeys.add(algoXField.getUniqueKey());
            }
        }
        // presetIndexFieldMap is keyed by extended alias, so this lookup hits only when the
        // argument is itself an extended alias.
        AlgoXPresetIndexAlgoXField algoXPresetIndexAlgoXField = this.presetIndexFieldMap.get(algoXAlias);
        if (algoXPresetIndexAlgoXField != null) {
            uniqueKeys.add(algoXPresetIndexAlgoXField.getUniqueKey());
        }
        return uniqueKeys;
    }

    public Set<String> getAlgoXAliasExtend(String algoXAlias) {
        Set<String> algoXAliasExtendList = Sets.newHashSetWithExpectedSize(16);
        Map<String, AlgoXField> algoXExtendToFieldMap =
                this.allAliasFieldMap.get(algoXAlias);
        if (algoXExtendToFieldMap != null) {
            for (Map.Entry<String, AlgoXField> algoXFieldEntry : algoXExtendToFieldMap.entrySet()) {
                AlgoXField algoXField = algoXFieldEntry.getValue();
                algoXAliasExtendList.add(algoXField.getAlgoXAliasExtend());
            }
        }
        // Preset fields match on either their base or their extended alias, so one call finds them
        // whichever form the caller holds.
        for (AlgoXPresetIndexAlgoXField algoxPresetIndexAlgoxField : this.presetIndexFieldMap.values()) {
            if (algoxPresetIndexAlgoxField.getAlgoXAlias().equals(algoXAlias)
                    || algoxPresetIndexAlgoxField.getAlgoXAliasExtend().equals(algoXAlias)) {
                algoXAliasExtendList.add(algoxPresetIndexAlgoxField.getAlgoXAliasExtend());
            }
        }
        // Order fields are also searched, so aliases present only as sort targets still yield
        // their extended alias.
        for (AlgoXOrderAlgoXField orderAlgoXField : this.rowOrderFieldList) {
            if (orderAlgoXField.getAlgoXAlias().equals(algoXAlias)
                    || orderAlgoXField.getAlgoXAliasExtend().equals(algoXAlias)) {
                algoXAliasExtendList.add(orderAlgoXField.getAlgoXAliasExtend());
            }
        }

        return algoXAliasExtendList;
    }

    public List<AlgoXOrderAlgoXField> getRowOrderFieldList() {
        // Returns the live list, not a copy; changes made by callers affect later calls to
        // getRowOrderAliasExtendArray.
        return this.rowOrderFieldList;
    }

    public String[] getRowOrderAliasExtendArray(DataSetX dataSetX) {

        HRComplexObjContext context = this.algoXFieldParser.getContext();

        // Records extended aliases already emitted so that neither loop adds a column twice.
        Set<String> fieldSet = Sets.newHashSetWithExpectedSize(this.allAliasFieldMap.size());
        List<AlgoXCalculateAlgoXField> latitudeFieldList = null;
        // Only query mode "2" appends latitude fields as extra ascending sort keys after the
        // configured ones.
        if ("2".equals(context.getQueryMode())) {
            latitudeFieldList = getLatitudeFieldList();
        }
        List<String> orderList = Lists.newArrayListWithExpectedSize(this.rowOrderFieldList.size());
        for (AlgoXOrderAlgoXField orderAlgoXField : this.rowOrderFieldList) {
            String algoXAliasExtend = orderAlgoXField.getAlgoXAliasExtend();
            // getFieldIndex returns -1 for a column the dataset lacks; such order fields are
            // skipped and, because of the && order, are not recorded in fieldSet.
            int fieldIndex = dataSetX.getRowMeta().getFieldIndex(algoXAliasExtend, false);
            if (fieldIndex != -1 && fieldSet.add(algoXAliasExtend)) {
                // Each entry is the extended alias, a space and the field's order value, e.g. an
                // alias "x" with order "desc" gives "x desc".
                orderList.add(algoXAliasExtend + ' ' + orderAlgoXField.getOrder());
            }
        }
        if (latitudeFieldList != null && !latitudeFieldList.isEmpty()) {
            for (AlgoXCalculateAlgoXField algoXField : latitudeFieldList) {
                // Here the alias is recorded before the column check, and aliases already sorted
                // by the configured order fields keep their explicit direction.
                if (fieldSet.add(algoXField.getAlgoXAliasExtend())) {
                    int fieldIndex = dataSetX.getRowMeta().getFieldIndex(algoXField.getAlgoXAliasExtend(), false);
                    if (fieldIndex != -1) {
                        orderList.add(algoXField.getAlgoXAliasExtend() + ' ' + SortFieldInfo.SORTORD_ASC);
                    }
                }
            }
        }

        // An empty array is returned when no order field or latitude column matches the dataset's
        // row meta.
        return orderList.toArray(new String[0]);
    }

    public boolean isParseFlag() {
        return parseFlag;
    }

    public Map<String, OrderField> getQueryOrderFieldMap() {
        // Returns the internal map directly, which is the empty pre-sized map when the query plan
        // had no order fields.
        return queryOrderFieldMap;
    }
}
