/*
 * Static helpers that read and edit the row and column field configuration of a report design. A
 * row is a RowFieldInfo whose group-name FieldInfo may, when the row is merged, carry a tree of
 * child FieldInfo nodes. recursive and recursiveTest walk that tree depth-first, parents before
 * children, skipping nodes of type "0" but still descending into them, and nearly every other
 * method is built on them. Query methods collect aliases, fields, type "2" fields or fieldSrc "1"
 * fields into new lists or maps. Update methods change the FieldInfo objects in place: copying row
 * field ids from an older configuration, applying stored display names and live names, attaching
 * style maps, setting alignment, or splitting a merged row.
 */
package kd.hr.hrptmc.business.repdesign.util;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hrptmc.business.repdesign.ReportManageService;
import kd.hr.hrptmc.business.repdesign.enums.ParamTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.AnObjDetailInfo;
import kd.hr.hrptmc.business.repdesign.info.AnObjFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportHeadRowAndColCfgInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleMapInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.opt.RowOrColClickOptInfo;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

public class FieldInfoUtil {

    /**
     * Returns the first node, in depth-first pre-order, that is not of type "0" and passes the
     * predicate, or null when none does or the list is null or empty. A type "0" node is never
     * tested, yet its subtree is still searched. Example: for [A(type "0", children [B])], a
     * predicate matching B returns B.
     */
    public static FieldInfo recursiveTest(List<FieldInfo> fields, Predicate<FieldInfo> predicate) {
        if (CollectionUtils.isEmpty(fields)) {
            return null;
        }
        for (FieldInfo children : fields) {
            if (!"0".equals(children.getType())) {
                if (predicate.test(children)) {
                    return children;
                }
            }
            // The search goes into the children even when the node itself failed, and returns at
            // the first non-null result, so later siblings are not visited.
            if (CollectionUtils.isNotEmpty(children.getFields())) {
                FieldInfo found = recursiveTest(children.getFields(), predicate);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Visits the tree in the same order as recursiveTest, passing each node not of type "0" to the
     * consumer. Several methods here pass _getChildFields() without a null check, which works
     * because a null or empty list returns at once.
     */
    public static void recursive(List<FieldInfo> fields, Consumer<FieldInfo> consumer) {
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        for (FieldInfo children : fields) {
            if (!"0".equals(children.getType())) {
                consumer.accept(children);
            }
            if (CollectionUtils.isNotEmpty(children.getFields())) {
                recursive(children.getFields(), consumer);
            }
        }
    }

    /**
     * 获取所有行字段（别名到字段映射）
     */
    public static Map<String, FieldInfo> getAllRowFieldMap(List<RowFieldInfo> rows) {
        // Maps each alias to its field. Group names are added whatever their type, and merged
        // children are added through recursive. When an alias repeats in the tree, the last field
        // visited wins because put overwrites.
        Map<String, FieldInfo> allFieldMap = Maps.newHashMapWithExpectedSize(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allFieldMap;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            allFieldMap.put(rowFieldInfo.getGroupName().getNumberAlias(), rowFieldInfo.getGroupName());
            // Only merged rows contribute their child tree; for other rows only the group name is
            // indexed.
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), children -> {
                    allFieldMap.put(children.getNumberAlias(), children);
                });
            }
        }
        return allFieldMap;
    }


    /**
     * 获取所有行字段
     */
    public static List<String> getAllRowField(List<RowFieldInfo> rows) {
        // Lists aliases in traversal order: each row's group name, not filtered by type unlike
        // getAllRowFields, then its merged children. Duplicates are kept.
        List<String> allFieldList = Lists.newArrayListWithCapacity(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allFieldList;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            allFieldList.add(rowFieldInfo.getGroupName().getNumberAlias());
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), children -> allFieldList.add(children.getNumberAlias()));
            }
        }
        return allFieldList;
    }

    /**
     * Same walk as getAllRowField but returns the FieldInfo objects, and drops a group name of
     * type "0"; the children are already filtered by recursive.
     */
    public static List<FieldInfo> getAllRowFields(List<RowFieldInfo> rows) {
        List<FieldInfo> allFieldList = Lists.newArrayListWithCapacity(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allFieldList;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if (!"0".equals(rowFieldInfo.getGroupName().getType())) {
                allFieldList.add(rowFieldInfo.getGroupName());
            }
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), allFieldList::add);
            }
        }
        return allFieldList;
    }

    /**
     * Collects group names not of type "0" plus a subset of the merged children, with the filter
     * chosen by merge type. Rows of any other merge type contribute only their group name,
     * whatever _isMerge says.
     */
    public static List<FieldInfo> getAdvanceSortRowFieldList(List<RowFieldInfo> rows) {
        List<FieldInfo> allFieldList = Lists.newArrayListWithCapacity(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allFieldList;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if (!"0".equals(rowFieldInfo.getGroupName().getType())) {
                allFieldList.add(rowFieldInfo.getGroupName());
            }
            // Merge type "1": a child is kept only when its fieldSrc is not "1" and both
            // getSplitDateSub and getGroupField are false.
            if (rowFieldInfo.getMergeType().equals("1")) {
                recursive(rowFieldInfo._getChildFields(), children -> {
                    boolean isCalcField = "1".equals(children.getFieldSrc());
                    if (!isCalcField && !children.getSplitDateSub() && !children.getGroupField()) {
                        if (!"0".equals(children.getType())) {
                            allFieldList.add(children);
                        }
                    }
                });
            } else if (rowFieldInfo.getMergeType().equals("2")) {
                recursive(rowFieldInfo._getChildFields(), children -> {
                    boolean isCalcField = "1".equals(children.getFieldSrc()) && !children.getGroupField();
                    if (!isCalcField && !children.getSplitDateSub() && !"2".equals(children.getType())) {
                        allFieldList.add(children);
                    }
                });
            }
        }
        return allFieldList;
    }

    /**
     * 获取所有行指标字段
     */
    public static List<String> getAllRowIndexFieldList(List<RowFieldInfo> rows) {
        // Aliases of type "2" fields. Because of the else-if, a row whose group name is type "2"
        // contributes only that alias and its children are not scanned. Otherwise the merged
        // children of type "2" are collected in traversal order.
        List<String> allIndexField = new ArrayList<>(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allIndexField;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                allIndexField.add(rowFieldInfo.getGroupName().getNumberAlias());
            } else if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), children -> {
                    if ("2".equals(children.getType())) {
                        allIndexField.add(children.getNumberAlias());
                    }
                });
            }
        }
        return allIndexField;
    }

    /**
     * Same selection as getAllRowIndexFieldList, returning the FieldInfo objects instead of
     * aliases.
     */
    public static List<FieldInfo> getAllRowIndexFields(List<RowFieldInfo> rows) {
        List<FieldInfo> allIndexField = new ArrayList<>(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allIndexField;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                allIndexField.add(rowFieldInfo.getGroupName());
            } else if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), children -> {
                    if ("2".equals(children.getType())) {
                        allIndexField.add(children);
                    }
                });
            }
        }
        return allIndexField;
    }

    /**
     * 获取所有行指标字段
     */
    public static Map<String, String> getAllRowIndexFieldMap(List<RowFieldInfo> rows) {
        // Maps the number, not the alias, of each type "2" field to the number of the group name
        // of its row; a type "2" group name maps to itself. Example: a merged row with group name
        // number "g" and a type "2" child "x" yields {x=g}. If two rows hold the same number, the
        // later row wins.
        Map<String, String> allIndexField = Maps.newHashMapWithExpectedSize(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allIndexField;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                allIndexField.put(rowFieldInfo.getGroupName().getNumber(), rowFieldInfo.getGroupName().getNumber());
            } else if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                    if ("2".equals(fieldInfo.getType())) {
                        allIndexField.put(fieldInfo.getNumber(), rowFieldInfo.getGroupName().getNumber());
                    }
                });
            }
        }
        return allIndexField;
    }


    /**
     * 获取所有列字段（别名到字段映射）
     */
    public static Map<String, FieldInfo> getAllColFieldMap(List<FieldInfo> cols) {
        // Null or empty input yields a new mutable map.
        if(CollectionUtils.isEmpty(cols)) {
            return new HashMap<>(2);
        }
        // Only top-level columns are indexed. Collectors.toMap has no merge function here, so two
        // columns sharing an alias make it throw IllegalStateException.
        return  cols.stream().collect(Collectors.toMap(FieldInfo::getNumberAlias, fieldInfo-> fieldInfo));
    }

    /**
     * 获取所有行计算字段
     */
    public static List<FieldInfo> getAllRowCalcFields(List<RowFieldInfo> rows) {
        // Unlike most getters here, null or empty input returns null rather than an empty list, so
        // callers must check for null.
        if (CollectionUtils.isEmpty(rows)) {
            return null;
        }
        List<FieldInfo> fieldInfoList = Lists.newArrayListWithCapacity(rows.size());
        for (RowFieldInfo rowFieldInfo : rows) {
            FieldInfo fieldInfo = rowFieldInfo.getGroupName();
            // The group name is taken only when its type is not "0" and its fieldSrc is "1".
            // Merged children need only fieldSrc "1", because recursive already excludes type "0".
            if (!"0".equals(fieldInfo.getType())) {
                if ("1".equals(fieldInfo.getFieldSrc())) {
                    fieldInfoList.add(fieldInfo);
                }
            }
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), children -> {
                    if ("1".equals(children.getFieldSrc())) {
                        fieldInfoList.add(children);
                    }
                });
            }
        }
        return fieldInfoList;
    }


    /**
     * 获取所有列计算字段
     */
    public static List<FieldInfo> getAllColCalcFields(List<FieldInfo> cols) {
        // Also returns null for null or empty input. Otherwise it filters the top-level columns to
        // those with fieldSrc "1" into a new list.
        if (CollectionUtils.isEmpty(cols)) {
            return null;
        }
        return cols.stream().filter(fieldInfo -> "1".equals(fieldInfo.getFieldSrc()))
                .collect(Collectors.toList());
    }

    /**
     * 根据别名集合标识查找字段信息
     */
    public static List<FieldInfo> getFieldInfos(List<String> numberAlias, List<RowFieldInfo> rows) {
        // Result order follows the row traversal, not the order of numberAlias. A field is added
        // once for each place it occurs in the tree, and contains does a linear scan of the alias
        // list for every field checked.
        List<FieldInfo> fields = new ArrayList<>(numberAlias.size());
        for (RowFieldInfo rowFieldInfo : rows) {
            if (numberAlias.contains(rowFieldInfo.getGroupName().getNumberAlias())) {
                fields.add(rowFieldInfo.getGroupName());
            }
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), children -> {
                    if (numberAlias.contains(children.getNumberAlias())) {
                        fields.add(children);
                    }
                });
            }
        }
        return fields;
    }

    /**
     * 查找某个field
     */
    public static FieldInfo findField(String field, List<RowFieldInfo> rows) {
        // Checks each row's group name before searching that row's merged children, and returns
        // the first hit. Group names match whatever their type, while children of type "0" are not
        // tested. Returns null when nothing matches.
        for (RowFieldInfo row : rows) {
            if (field.equals(row.getGroupName().getNumberAlias())) {
                return row.getGroupName();
            }
            if (row._isMerge()) {
                FieldInfo fieldInfo = recursiveTest(row._getChildFields(), children -> field.equals(children.getNumberAlias()));
                if (null != fieldInfo) {
                    return fieldInfo;
                }
            }
        }
        return null;
    }

    /**
     * 处理行字段集合的有无带过显示名，如果带了，则用带过的显示名，否则用实时显示名
     *
     * @param workRptId 表头Id
     * @param rows      行字段
     */
    public static void handleRowFieldName(long workRptId, List<RowFieldInfo> rows, AnObjDetailInfo anObjDetail) {
        // Three lookup tables drive the renaming. Stored display names of the report's row field
        // records are keyed by record id, dimension names by field id with the first entry kept on
        // duplicates, and index names by field alias. The display-name and index maps use toMap
        // without a merge function, so duplicate keys there throw IllegalStateException.
        DynamicObject[] rowFieldDys = ReportManageService.getRowFields(workRptId);
        Map<String, LocaleString> displayNameMap = Arrays.stream(rowFieldDys).collect(Collectors.toMap(dy -> dy.getString("id"),
                dy -> LocaleStringUtils.getLocaleString(dy.getLocaleString("displayname"))));
        Map<String, LocaleString> dfNameMap = anObjDetail.getDimensionList().stream()
                .collect(Collectors.toMap(AnObjFieldInfo::getFieldId, AnObjFieldInfo::getFieldName, (x1, x2) -> x1));
        Map<String, LocaleString> idxNameMap = anObjDetail.getIndexList().stream()
                .collect(Collectors.toMap(AnObjFieldInfo::getFieldAlias, AnObjFieldInfo::getFieldName));

        // Each group name, and for merged rows every node in its tree, goes through
        // updateDisplayName, which changes the FieldInfo in place.
        for (RowFieldInfo rowFieldInfo : rows) {
            updateDisplayName(displayNameMap, dfNameMap, idxNameMap, rowFieldInfo.getGroupName());
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), fieldInfo -> updateDisplayName(displayNameMap, dfNameMap, idxNameMap, fieldInfo));
            }
            // A merge type "1" row whose child list is null but which still holds original fields
            // gets a fresh copy of them as its fields, and its original list is cleared. This runs
            // after the renaming, so the restored fields are not renamed in this call.
            if ("1".equals(rowFieldInfo.getMergeType()) && null == rowFieldInfo._getChildFields()) {
                if (rowFieldInfo._getOriFields() != null) {
                    rowFieldInfo.setFields(new ArrayList<>(rowFieldInfo._getOriFields()));
                    rowFieldInfo._setOriFields(null);
                }
            }
        }
    }

    /**
     * 更新字段
     */
    private static void updateDisplayName(Map<String, LocaleString> displayNameMap, Map<String, LocaleString> dfNameMap, Map<String, LocaleString> idxNameMap, FieldInfo fieldInfo) {
        // The display name is replaced when the field's row field id matches a stored record. The
        // name is refreshed by field id from the dimension table for type "1", and by the field's
        // number against the index table, which is keyed by alias, for type "2". Fields of other
        // types, or with no matching entry, keep their current name.
        if (displayNameMap.containsKey(fieldInfo.getRowFieldId())) {
            //只要有带过的别名，则用带过的别名
            fieldInfo.setDisplayName(displayNameMap.get(fieldInfo.getRowFieldId()));
        }
        if ("1".equals(fieldInfo.getType()) && dfNameMap.containsKey(fieldInfo.getFieldId())) {
            fieldInfo.setName(dfNameMap.get(fieldInfo.getFieldId()));
        } else if ("2".equals(fieldInfo.getType()) && idxNameMap.containsKey(fieldInfo.getNumber())) {
            fieldInfo.setName(idxNameMap.get(fieldInfo.getNumber()));
        }
        if (CollectionUtils.isNotEmpty(fieldInfo.getStyleMaps())) {
            List<ReportStyleMapInfo> styleMapInfos = fieldInfo.getStyleMaps();
            for (ReportStyleMapInfo reportStyleMapInfo : styleMapInfos) {
                ReportStyleRuleInfo rule = reportStyleMapInfo.getR();
                // 如果是基础资料或行政组织，则获取实时显示值
                if ((ParamTypeEnum.BASEDATA.getType().equals(rule.getPt()) ||
                        ParamTypeEnum.ADMINORG.getType().equals(rule.getPt()))
                        && StringUtils.isNotEmpty(rule.getV())) {
                    // The rule value holds a JSON array of id strings. They are resolved against
                    // baseDataNum when it is set, else entityNumber, and the result replaces the
                    // rule's dv in place. Other rules keep their stored dv.
                    List<String> ids = SerializationUtils.fromJsonStringToList(rule.getV(), String.class);
                    String entityNumber = StringUtils.isNotEmpty(fieldInfo.getBaseDataNum()) ?
                            fieldInfo.getBaseDataNum() : fieldInfo.getEntityNumber();
                    rule.setDv(DisplayNameUtil.getNewestDisplayValue(ids, entityNumber));
                }
            }
        }
    }

    /**
     * 处理列字段集合的有无带过显示名，如果带了，则用带过的显示名，否则用实时显示名
     *
     * @param rptManageId 表头索引Id
     * @param columns     列字段
     */
    public static void handleColFieldName(long rptManageId, List<FieldInfo> columns, AnObjDetailInfo anObjDetail) {
        // Column counterpart of handleRowFieldName. Display names come from the report's column
        // field records, and names come only from the dimension list by field id, with no type
        // check and no index lookup, so a column missing from that list keeps its name. Only
        // top-level columns are touched; nothing is restored or walked.
        DynamicObject[] colFieldDys = ReportManageService.getColFields(rptManageId);
        Map<String, LocaleString> displayNameMap = Arrays.stream(colFieldDys).collect(Collectors.toMap(dy -> dy.getString("id"),
                dy -> LocaleStringUtils.getLocaleString(dy.getLocaleString("displayname"))));
        Map<String, LocaleString> dfNameMap = anObjDetail.getDimensionList().stream()
                .collect(Collectors.toMap(AnObjFieldInfo::getFieldId, AnObjFieldInfo::getFieldName, (x1, x2) -> x1));
        for (FieldInfo fieldInfo : columns) {
            if (displayNameMap.containsKey(fieldInfo.getRowFieldId())) {
                //只要有带过的别名，则用带过的别名
                fieldInfo.setDisplayName(displayNameMap.get(fieldInfo.getRowFieldId()));
            }
            if (dfNameMap.containsKey(fieldInfo.getFieldId())) {
                fieldInfo.setName(dfNameMap.get(fieldInfo.getFieldId()));
            }
        }

    }

    /**
     * 提供带上ID的方法
     *
     * @param newRows 新的行字段
     * @param oldRows 老的行字段
     */
    public static void updateRowFieldId(List<RowFieldInfo> newRows, List<RowFieldInfo> oldRows) {
        // Copies row field ids from the old rows to the new rows by alias. Every group name and
        // merged child in newRows is overwritten. One whose alias is absent from oldRows gets a
        // null id, since HashMap.get returns null; updateFieldId instead fills only empty ids.
        updateRowFieldId(newRows, getNumber2IdMap(oldRows));
    }

    private static void updateRowFieldId(List<RowFieldInfo> rowFieldInfos, Map<String, String> numberAlias2RowIdMap) {

        for (RowFieldInfo rowFieldInfo : rowFieldInfos) {
            rowFieldInfo.getGroupName().setRowFieldId(numberAlias2RowIdMap.get(rowFieldInfo.getGroupName().getNumberAlias()));
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                    fieldInfo.setRowFieldId(numberAlias2RowIdMap.get(fieldInfo.getNumberAlias()));
                });
            }
        }
    }

    /**
     * Alias to row field id for every group name and merged child. When an alias appears more than
     * once, the last one visited wins.
     */
    private static Map<String, String> getNumber2IdMap(List<RowFieldInfo> rowFieldInfos) {
        Map<String, String> numberAlias2RowIdMap = new HashMap<>(16);
        for (RowFieldInfo rowFieldInfo : rowFieldInfos) {
            numberAlias2RowIdMap.put(rowFieldInfo.getGroupName().getNumberAlias(), rowFieldInfo.getGroupName().getRowFieldId());
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                    numberAlias2RowIdMap.put(fieldInfo.getNumberAlias(), fieldInfo.getRowFieldId());
                });
            }
        }
        return numberAlias2RowIdMap;
    }

    /**
     * 行字段设置样式
     */
    public static void setStyleMap(List<RowFieldInfo> rows, Map<String, List<ReportStyleMapInfo>> fieldStyleMap) {
        // Attaches the style list to each field whose alias is a key of fieldStyleMap. Fields
        // without an entry keep their existing style maps rather than being cleared.
        for (RowFieldInfo rowFieldInfo : rows) {
            String numberAlias = rowFieldInfo.getGroupName().getNumberAlias();
            if (fieldStyleMap.containsKey(numberAlias)) {
                rowFieldInfo.getGroupName().setStyleMaps(fieldStyleMap.get(numberAlias));
            }
            if (rowFieldInfo._isMerge()) {
                recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                    String fieldNumberAlias = fieldInfo.getNumberAlias();
                    if (fieldStyleMap.containsKey(fieldNumberAlias)) {
                        fieldInfo.setStyleMaps(fieldStyleMap.get(fieldNumberAlias));
                    }
                });
            }
        }
    }

    private static Map<String, String> getIdMap(ReportHeadRowAndColCfgInfo oldHeadInfo) {
        // One map serves both areas: row ids sit under "row_" plus the alias and column ids under
        // "col_" plus the alias, so a row and a column with the same alias do not overwrite each
        // other. Child trees are walked for every row, merged or not.
        Map<String, String> idMap = new HashMap<>(16);
        for (RowFieldInfo rowFieldInfo : oldHeadInfo.getRows()) {
            idMap.put("row_" + rowFieldInfo.getGroupName().getNumberAlias(), rowFieldInfo.getGroupName().getRowFieldId());
            recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                idMap.put("row_" + fieldInfo.getNumberAlias(), fieldInfo.getRowFieldId());
            });
        }
        for (FieldInfo fieldInfo : oldHeadInfo.getColumns()) {
            idMap.put("col_" + fieldInfo.getNumberAlias(), fieldInfo.getRowFieldId());
        }
        return idMap;
    }

    private static void setId(ReportHeadRowAndColCfgInfo newHeadInfo, Map<String, String> idMap) {
        // Fills only ids that are empty in the new configuration and whose prefixed alias is in
        // the map; ids already set are left alone. Example: a new row field with alias "a" and no
        // id takes the id stored under "row_a", while a column with alias "a" looks up "col_a".
        for (RowFieldInfo rowFieldInfo : newHeadInfo.getRows()) {
            if (StringUtils.isEmpty(rowFieldInfo.getGroupName().getRowFieldId())
                    && idMap.containsKey("row_"+ rowFieldInfo.getGroupName().getNumberAlias())) {
                rowFieldInfo.getGroupName().setRowFieldId(idMap.get("row_"+ rowFieldInfo.getGroupName().getNumberAlias()));
            }
            recursive(rowFieldInfo._getChildFields(), fieldInfo -> {
                if (StringUtils.isEmpty(fieldInfo.getRowFieldId()) && idMap.containsKey("row_" + fieldInfo.getNumberAlias())) {
                    fieldInfo.setRowFieldId(idMap.get("row_" + fieldInfo.getNumberAlias()));
                }
            });
        }
        for (FieldInfo fieldInfo : newHeadInfo.getColumns()) {
            if (StringUtils.isEmpty(fieldInfo.getRowFieldId())
                    && idMap.containsKey("col_" + fieldInfo.getNumberAlias())) {
                fieldInfo.setRowFieldId(idMap.get("col_" + fieldInfo.getNumberAlias()));
            }
        }
    }

    /**
     * 提供带上ID的方法
     *
     * @param newHeadInfo 新的行字段
     * @param oldHeadInfo 老的行字段
     */
    public static void updateFieldId(ReportHeadRowAndColCfgInfo newHeadInfo, ReportHeadRowAndColCfgInfo oldHeadInfo) {
        // Combines getIdMap and setId, so ids from the old configuration fill the gaps in the new
        // one across rows, their child trees and columns.
        setId(newHeadInfo, getIdMap(oldHeadInfo));
    }

    /**
     * 拆分合并单元
     */
    public static List<RowFieldInfo> splitField(RowFieldInfo rowFieldInfo) {
        // Merge type "0" returns the row itself unchanged. Merge type "1" wraps every node of its
        // tree that is not of type "0". Merge type "2" wraps each entry of _getAllGns() and then
        // each direct entry of getFields(), without going deeper. Any other merge type yields an
        // empty list. mergeRef is set to false on the original field objects, so the source row
        // sees the change.
        List<RowFieldInfo> splitField = Lists.newArrayListWithCapacity(10);
        if ("0".equals(rowFieldInfo.getMergeType())) {
            splitField.add(rowFieldInfo);
            return splitField;
        }
        if ("1".equals(rowFieldInfo.getMergeType())) {
            recursive(rowFieldInfo._getChildFields(), children -> {
                children.setMergeRef(false);
                splitField.add(new RowFieldInfo(children));
            });
        } else if ("2".equals(rowFieldInfo.getMergeType())) {
            for (FieldInfo fieldInfo : rowFieldInfo._getAllGns()) {
                fieldInfo.setMergeRef(false);
                splitField.add(new RowFieldInfo(fieldInfo));
            }
            for (FieldInfo fieldInfo : rowFieldInfo.getFields()) {
                fieldInfo.setMergeRef(false);
                splitField.add(new RowFieldInfo(fieldInfo));
            }
        }
        return splitField;
    }

    /**
     * True as soon as any group name is of type "2", or a merged row's tree holds a type "2" node.
     * A group name of another type on a merged row does not stop the tree search. Null or empty
     * input gives false.
     */
    public static boolean hasIndexField(List<RowFieldInfo> rows) {
        if (CollectionUtils.isEmpty(rows)) {
            return false;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if ("2".equals(rowFieldInfo.getGroupName().getType())) {
                return true;
            } else if (rowFieldInfo._isMerge()) {
                if (null != recursiveTest(rowFieldInfo._getChildFields(), fieldInfo -> "2".equals(fieldInfo.getType()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as hasIndexField, looking for type "1".
     */
    public static boolean hasDimField(List<RowFieldInfo> rows) {
        if (CollectionUtils.isEmpty(rows)) {
            return false;
        }
        for (RowFieldInfo rowFieldInfo : rows) {
            if ("1".equals(rowFieldInfo.getGroupName().getType())) {
                return true;
            } else if (rowFieldInfo._isMerge()) {
                if (null != recursiveTest(rowFieldInfo._getChildFields(), fieldInfo -> "1".equals(fieldInfo.getType()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the part after the first β, or the whole string when there is none. Example: "tβname"
     * gives "name". Null or empty input is returned as it is.
     */
    public static String getNumberAlias(String fieldName) {
        if (StringUtils.isEmpty(fieldName)) {
            return fieldName;
        }
        // 取β之后的部分作为别名
        if (fieldName.contains("\u03b2")) {
            fieldName = fieldName.substring(fieldName.indexOf("\u03b2") + 1);
        }
        return fieldName;
    }

    /**
     * Strips the β prefix first, then cuts at the first δ, then at the first ζ in what remains.
     * Example: "tβnameδ1ζ2" becomes "nameδ1ζ2" and then "name". Likewise "nameζ2δ1" becomes
     * "nameζ2" after the δ cut and "name" after the ζ cut.
     */
    public static String getNumber(String fieldName) {
        if (StringUtils.isEmpty(fieldName)) {
            return fieldName;
        }
        fieldName = getNumberAlias(fieldName);
        // 去掉δ、ζ及其之后的后缀
        if (fieldName.contains("\u03b4")) {
            fieldName = fieldName.substring(0, fieldName.indexOf("\u03b4"));
        }
        if (fieldName.contains("\u03b6")) {
            fieldName = fieldName.substring(0, fieldName.indexOf("\u03b6"));
        }
        return fieldName;
    }

    /**
     * 获取字段信息
     *
     * @param rowAndColumnCfgInfo 行列数据
     */
    public static FieldInfo getFieldInfo(RowOrColClickOptInfo operateInfo, ReportHeadRowAndColCfgInfo rowAndColumnCfgInfo) {
        // When the area is "row", the clicked alias is looked up among the rows' group names. Any
        // other area value searches the top-level columns. Merged children are not searched, and
        // null is returned when nothing matches.
        String fieldAlias = operateInfo.getFieldAlias();
        if ("row".equals(operateInfo.getOperateArea())) {
            for (RowFieldInfo rowFieldInfo : rowAndColumnCfgInfo.getRows()) {
                if (fieldAlias.equals(rowFieldInfo.getGroupName().getNumberAlias())) {
                    return rowFieldInfo.getGroupName();
                }
            }
        } else {
            for (FieldInfo fieldInfo : rowAndColumnCfgInfo.getColumns()) {
                if (fieldAlias.equals(fieldInfo.getNumberAlias())) {
                    return fieldInfo;
                }
            }
        }
        return null;
    }

    /**
     * 获取字段信息
     *
     * @param operateArea 行或列
     * @param fieldInfoStr json字符串
     */
    public static FieldInfo getFieldInfo(String operateArea, String fieldInfoStr) {
        // A row payload is a serialized RowFieldInfo, and its group name is returned; any other
        // area is read as a single FieldInfo.
        if ("row".equals(operateArea)) {
            RowFieldInfo rowFieldInfo = SerializationUtils.fromJsonString(fieldInfoStr, RowFieldInfo.class);
            return rowFieldInfo.getGroupName();
        } else {
            return SerializationUtils.fromJsonString(fieldInfoStr, FieldInfo.class);
        }
    }

    /**
     * 处理字段的对齐样式
     *
     * @param rows 所有示行字段
     */
    public static void handleRowFieldAlign(List<RowFieldInfo> rows) {
        // Merged rows get a centered group name. Any field in any row's child tree that itself has
        // children is centered too. Other alignments are left unchanged.
        rows.forEach(row -> {
            if (row._isMerge()) {
                row.getGroupName().setAlign("center");
            }
            recursive(row._getChildFields(), fieldInfo -> {
                if (!kd.bos.orm.util.CollectionUtils.isEmpty(fieldInfo.getFields())) {
                    fieldInfo.setAlign("center");
                }
            });
        });

    }

    /**
     * 获取所有的行政区域字段
     */
    public static List<String> getAdminDivisionList(List<RowFieldInfo> rows) {
        // Collects aliases of fields whose control type is "AdminDivisionField": the group name of
        // every row, and for merged rows every matching node that recursive visits.
        List<String> adminDivisionList = new ArrayList<>(10);
        for (RowFieldInfo row : rows) {
            if ("AdminDivisionField".equals(row.getGroupName().getControlType())) {
                adminDivisionList.add(row.getGroupName().getNumberAlias());
            }
            if (row._isMerge()) {
                recursive(row._getChildFields(), fieldInfo -> {
                    if ("AdminDivisionField".equals(fieldInfo.getControlType())) {
                        adminDivisionList.add(fieldInfo.getNumberAlias());
                    }
                });
            }
        }
        return adminDivisionList;
    }

    /**
     * Builds a standalone field for the given primary key. Number, alias and path all equal
     * idNumber, with type "1" and fieldSrc "0". The value and control types follow isLongPk: LONG
     * with INTEGER control, otherwise STRING with TEXT control. The name is the fixed LocaleString
     * "id".
     */
    public static FieldInfo genIdFieldInfo(String idNumber, boolean isLongPk) {
        FieldInfo pkSortField = new FieldInfo();
        pkSortField.setNumber(idNumber);
        pkSortField.setNumberAlias(idNumber);
        pkSortField.setFieldPath(idNumber);
        pkSortField.setType("1");
        pkSortField.setFieldSrc("0");
        pkSortField.setValueType(isLongPk ? DataTypeEnum.LONG.getDataTypeKey() : DataTypeEnum.STRING.getDataTypeKey());
        pkSortField.setName(new LocaleString("id"));
        pkSortField.setComplexType(FieldComplexType.NORMAL.getValue());
        pkSortField.setControlType(isLongPk ? FieldControlType.INTEGER.getValue() : FieldControlType.TEXT.getValue());
        return pkSortField;
    }
}
