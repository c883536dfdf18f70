/*
 * Reads, builds, edits and saves the display schemes tied to a report: one header record keyed by
 * report-management and work-report ids, and child scheme entries that each hold row, index and
 * column field lists. Loading goes header, then full entry records by primary key, then field
 * lists filled and sorted. Saving writes the header first, deletes every entry under its id, then
 * inserts the children again and copies the generated ids back into the passed objects. The
 * add/remove helpers only change the in-memory tree and renumber seq and tree ids through
 * reorderChildren. Nothing is persisted until the caller saves.
 */
package kd.hr.hrptmc.business.repdesign;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.hr.ruleengine.utils.IDStringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.business.repdesign.info.RowFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeInfo;
import kd.hr.hrptmc.business.repdesign.util.FieldInfoUtil;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

/**
 * 汇报关联的展示方案的服务类
 */
public class RptDisplaySchemeService extends DisplaySchemeService implements ReportManageConstants, ReportManageConstants.RptDisplaySchemeEtyConstants {

    private static final Log LOGGER = LogFactory.getLog(RptDisplaySchemeService.class);
    /**
     * Accesses the scheme header records; deleteDispScm and saveRptDisplaySchemeInfo look headers
     * up by the "rptmanage" field.
     */
    private static final HRBaseServiceHelper DISP_SCM_HELPER = new HRBaseServiceHelper("hrptmc_rptdispscm");
    /**
     * Accesses the scheme entry records themselves, whose ids match the header's "entryentity"
     * rows; they are found by id or by "parent".
     */
    private static final HRBaseServiceHelper DISP_SCM_ETY_HELPER = new HRBaseServiceHelper("hrptmc_rptdisscmety");

    /**
     * Returns null when no header matches the work report. Otherwise each header entry row becomes
     * a child with seq, localized name and description, and the boolean "default" mapped to "1" or
     * "0". Rows and columns are filled only when the header has at least one entry.
     */
    public static RptDisplaySchemeInfo getRptDisplaySchemeInfo(long workRptId) {

        DynamicObject dy = DISP_SCM_HELPER.loadDynamicObject(new QFilter[]{new QFilter("workrpt", "=", workRptId)});

        if (null == dy) {
            return null;
        }

        RptDisplaySchemeInfo rptDisplaySchemeInfo = new RptDisplaySchemeInfo();

        rptDisplaySchemeInfo.setId(dy.getLong("id"));
        rptDisplaySchemeInfo.setEnable(dy.getString("enable"));

        List<RptDisplaySchemeEtyInfo> children = new ArrayList<>();
        DynamicObjectCollection entryentity = dy.getDynamicObjectCollection("entryentity");

        if (null != entryentity && entryentity.size() > 0) {
            for (DynamicObject dynamicObject : entryentity) {
                RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo = new RptDisplaySchemeEtyInfo();

                rptDisplaySchemeEtyInfo.setId(dynamicObject.getString("id"));
                rptDisplaySchemeEtyInfo.setSeq(dynamicObject.getInt("seq"));
                rptDisplaySchemeEtyInfo.setName(LocaleStringUtils.getLocaleString(dynamicObject.getString("name")));
                rptDisplaySchemeEtyInfo.setDef(dynamicObject.getBoolean("default") ? "1" : "0");
                rptDisplaySchemeEtyInfo.setDescription(LocaleStringUtils.getLocaleString(dynamicObject.getString("description")));

                children.add(rptDisplaySchemeEtyInfo);
            }

            // The header's entry primary keys are also the ids of the full entry records, so
            // handlerDisplaySchemeEty can load them directly and match them to children by id.
            List<Object> pkIds = entryentity.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
            handlerDisplaySchemeEty(pkIds, children);
        }

        rptDisplaySchemeInfo.setChildren(children);

        return rptDisplaySchemeInfo;
    }

    /**
     * Fills rows and columns in place on the already built children; a loaded record whose id
     * matches no child is skipped.
     */
    private static void handlerDisplaySchemeEty(List<Object> pkIds, List<RptDisplaySchemeEtyInfo> children) {

        DynamicObject[] dys = DISP_SCM_ETY_HELPER.loadDynamicObjectArray(pkIds.toArray());

        if (null != dys && dys.length > 0) {
            // Collectors.toMap throws IllegalStateException if two children share an id.
            Map<String, RptDisplaySchemeEtyInfo> map = children.stream().collect(Collectors.toMap(RptDisplaySchemeEtyInfo::getId, info -> info));

            for (DynamicObject dy : dys) {
                RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo = map.get(dy.getString("id"));

                if (null == rptDisplaySchemeEtyInfo) {
                    continue;
                }

                List<RptDisplaySchemeFieldInfo> rows = new ArrayList<>();
                // rowMap and rows are handed first to the row step and then to the index step, so
                // index fields end up in the same rows list as the row fields.
                Map<String, RptDisplaySchemeFieldInfo> rowMap = new HashMap<>();
                DynamicObjectCollection rowColls = dy.getDynamicObjectCollection("rowentryentity");

                if (null != rowColls && rowColls.size() > 0) {
                    // 处理行维度字段
                    handlerRowField(rowColls, rowMap, rows);
                }

                DynamicObjectCollection idxColls = dy.getDynamicObjectCollection("indexentryentity");

                if (null != idxColls && idxColls.size() > 0) {
                    // 处理指标字段
                    handlerIdxField(idxColls, rowMap, rows);
                }

                rptDisplaySchemeEtyInfo.setRows(rows);

                DynamicObjectCollection colColls = dy.getDynamicObjectCollection("colentryentity");

                // Columns are set only when the record has column entries, so a child without them
                // keeps whatever columns it already had, which may be null.
                if (null != colColls && colColls.size() > 0) {
                    List<RptDisplaySchemeFieldInfo> cols = new ArrayList<>();
                    // 处理列维度字段
                    handlerColumnField(colColls, cols);

                    rptDisplaySchemeEtyInfo.setColumns(cols);
                }

                // Runs once per matched child, after rows and columns are assigned.
                sort(rptDisplaySchemeEtyInfo);
            }
        }

    }

    /**
     * Builds an unsaved scheme entry from the report configuration: no id, name or default flag is
     * set, only rows and columns.
     */
    public static RptDisplaySchemeEtyInfo genEmptyDisplaySchemeEty(ReportManageConfigInfo reportManageConfigInfo) {
        RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo = new RptDisplaySchemeEtyInfo();

        // The flattened list is used only for the capacity hint; the loop below walks the
        // top-level config rows and takes each one's group-name field.
        List<FieldInfo> rows = FieldInfoUtil.getAllRowFields(reportManageConfigInfo.getRows());

        /**
         * 设置行维度字段
         */
        List<RptDisplaySchemeFieldInfo> rowList = Lists.newArrayListWithExpectedSize(rows.size());

        int freezeNum = reportManageConfigInfo.getReportConfig()._getFreezeNum();
        // seq starts at 1, and the first freezeNum rows are frozen. Example: freezeNum 2 with four
        // rows gives rows 1 and 2 frozen, rows 3 and 4 not; freezeNum 0 freezes none.
        for (int i = 1; i <= reportManageConfigInfo.getRows().size(); i++) {
            FieldInfo fieldInfo = reportManageConfigInfo.getRows().get(i - 1).getGroupName();

            RptDisplaySchemeFieldInfo row = fieldInfo2RptDisplaySchemeFieldInfo(fieldInfo, i, i <= freezeNum, "");

            rowList.add(row);
        }

        rptDisplaySchemeEtyInfo.setRows(rowList);

        /**
         * 设置列维度
         */
        if (reportManageConfigInfo.getReportConfig().getType().equals("0")) {
            List<FieldInfo> cols = reportManageConfigInfo.getColumns();

            List<RptDisplaySchemeFieldInfo> colList = Lists.newArrayListWithExpectedSize(cols.size());
            for (int i = 1; i <= cols.size(); i++) {
                FieldInfo colFieldInfo = cols.get(i - 1);
                RptDisplaySchemeFieldInfo col = new RptDisplaySchemeFieldInfo();
                col.setFieldId(colFieldInfo.getRowFieldId());
                // Column seq here is zero-based (0, 1, 2...), unlike the 1-based row seq above.
                col.setSeq(i - 1);
                col.setFieldAlias(colFieldInfo.getNumberAlias());
                // Falls back to the field's plain name when it has no display name.
                col.setFieldName(null == colFieldInfo.getDisplayName() ? colFieldInfo.getName() : colFieldInfo.getDisplayName());
                col.setHide(false);
                colList.add(col);
            }

            rptDisplaySchemeEtyInfo.setColumns(colList);
        }

        return rptDisplaySchemeEtyInfo;
    }

    /**
     * Builds an unsaved entry from explicit row and column lists. No row is frozen, and columns
     * are always set, as an empty list when colFieldInfoList is empty.
     */
    public static RptDisplaySchemeEtyInfo genEmptyDisplaySchemeEty(List<RowFieldInfo> rowFieldInfoList, List<FieldInfo> colFieldInfoList) {
        RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo = new RptDisplaySchemeEtyInfo();

        List<FieldInfo> rows = FieldInfoUtil.getAllRowFields(rowFieldInfoList);

        /**
         * 设置行维度字段
         */
        List<RptDisplaySchemeFieldInfo> rowList = Lists.newArrayListWithExpectedSize(rows.size());
        for (int i = 1; i <= rowFieldInfoList.size(); i++) {
            FieldInfo fieldInfo = rowFieldInfoList.get(i - 1).getGroupName();

            RptDisplaySchemeFieldInfo row = fieldInfo2RptDisplaySchemeFieldInfo(fieldInfo, i, false, "");

            rowList.add(row);
        }

        rptDisplaySchemeEtyInfo.setRows(rowList);

        /**
         * 设置列维度
         */
        List<RptDisplaySchemeFieldInfo> colList = Lists.newArrayListWithExpectedSize(colFieldInfoList.size());
        for (int i = 0; i < colFieldInfoList.size(); i++) {
            FieldInfo colFieldInfo = colFieldInfoList.get(i);
            RptDisplaySchemeFieldInfo col = new RptDisplaySchemeFieldInfo();
            col.setFieldId(colFieldInfo.getRowFieldId());
            col.setSeq(i);
            col.setFieldAlias(colFieldInfo.getNumberAlias());
            col.setFieldName(null == colFieldInfo.getDisplayName() ? colFieldInfo.getName() : colFieldInfo.getDisplayName());
            col.setHide(false);
            colList.add(col);
        }

        rptDisplaySchemeEtyInfo.setColumns(colList);


        return rptDisplaySchemeEtyInfo;
    }

    /**
     * Entries are deleted first because their ids are read from the header's entry rows. Once the
     * header is gone, the entries can no longer be found this way. Does nothing when the report
     * has no header.
     */
    public static void deleteDispScm(long rptManageId) {
        DynamicObject dispScmDy = DISP_SCM_HELPER.loadDynamicObject(new QFilter("rptmanage", "=", rptManageId));

        if (null != dispScmDy) {
            DynamicObjectCollection colls = dispScmDy.getDynamicObjectCollection("entryentity");

            DISP_SCM_ETY_HELPER.deleteByFilter(new QFilter[]{new QFilter("id", "in", colls.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()))});

            DISP_SCM_HELPER.deleteByFilter(new QFilter[]{new QFilter("rptmanage", "=", rptManageId)});
        }
    }

    /**
     * 保存展示方案
     *
     * @param rptManageId           汇报管理id
     * @param workRptId             汇报工作id
     * @param rptDisplaySchemeInfo  展示方案
     * @param rowFieldMap           字段映射 key 字段别名 value 字段id
     * @param colFieldMap           列字段映射
     */
    public static void saveRptDisplaySchemeInfo(long rptManageId, long workRptId, RptDisplaySchemeInfo rptDisplaySchemeInfo, Map<String, Long> rowFieldMap, Map<String, Long> colFieldMap) {

        // The header is found by report-management id first, then by the scheme's own id, and only
        // then created new. Saving twice for the same report therefore updates one record instead
        // of adding a second.
        DynamicObject rptDisplaySchemeDy = DISP_SCM_HELPER.loadDynamicObject(new QFilter("rptmanage", "=", rptManageId));

        if (null == rptDisplaySchemeDy && IDStringUtils.idNotEmpty(rptDisplaySchemeInfo.getId())) {
            rptDisplaySchemeDy = DISP_SCM_HELPER.loadDynamicObject(new QFilter("id", "=", rptDisplaySchemeInfo.getId()));
        }

        if (null == rptDisplaySchemeDy) {
            rptDisplaySchemeDy = DISP_SCM_HELPER.generateEmptyDynamicObject();
        }

        if (IDStringUtils.idNotEmpty(rptDisplaySchemeInfo.getId())) {
            rptDisplaySchemeDy.set("id", rptDisplaySchemeInfo.getId());
        }

        rptDisplaySchemeDy.set("rptmanage", rptManageId);
        rptDisplaySchemeDy.set("workrpt", workRptId);
        rptDisplaySchemeDy.set("enable", rptDisplaySchemeInfo.getEnable());

        // saveOne returns the stored object; its id is written back to the info so the entry step
        // below can use it as the parent key.
        DynamicObject dy = (DynamicObject) DISP_SCM_HELPER.saveOne(rptDisplaySchemeDy);

        rptDisplaySchemeInfo.setId(dy.getLong("id"));

        if (IDStringUtils.idNotEmpty(rptDisplaySchemeInfo.getId())) {
            // All earlier entries of this header are removed before saveChildren inserts the
            // current children, so the saved entries are exactly the in-memory children.
            DISP_SCM_ETY_HELPER.deleteByFilter(new QFilter[]{new QFilter("parent", "=", rptDisplaySchemeInfo.getId())});
        }

        saveChildren(rptDisplaySchemeInfo, rowFieldMap, colFieldMap);

    }

    /**
     * Each child becomes a new entry record whose "index" is its 1-based list position. Its id is
     * parsed with Long.parseLong, so each child id must be a numeric string or a
     * NumberFormatException stops the save.
     */
    private static void saveChildren(RptDisplaySchemeInfo rptDisplaySchemeInfo, Map<String, Long> rowFieldMap, Map<String, Long> colFieldMap) {
        List<RptDisplaySchemeEtyInfo> children = rptDisplaySchemeInfo.getChildren();

        if (CollectionUtils.isNotEmpty(children)) {
            DynamicObjectCollection coll = new DynamicObjectCollection();

            for (int i = 0; i < children.size(); i++) {
                RptDisplaySchemeEtyInfo etyInfo = children.get(i);

                DynamicObject dy = DISP_SCM_ETY_HELPER.generateEmptyDynamicObject();
                dy.set("id", Long.parseLong(etyInfo.getId()));
                dy.set("parent", rptDisplaySchemeInfo.getId());
                dy.set("name", etyInfo.getName());
                dy.set("description", etyInfo.getDescription());
                dy.set("default", etyInfo.getDef());
                dy.set("index", i + 1);

                if (CollectionUtils.isNotEmpty(etyInfo.getRows())) {
                    DynamicObjectCollection rowColl = DISP_SCM_ETY_HELPER.generateEmptyEntryCollection(dy, "rowentryentity");
                    // Nested row fields are flattened so every level is stored as one entry row,
                    // tied to its place in the tree by treeid and parenttreeid.
                    List<RptDisplaySchemeFieldInfo> rows = getAllRowFields(etyInfo.getRows());
                    for (RptDisplaySchemeFieldInfo row : rows) {

                        // 按字段别名取字段id
                        Long fieldId = rowFieldMap.get(row.getFieldAlias());

                        DynamicObject rowDy = rowColl.addNew();
                        rowDy.set("id", Long.parseLong(row.getId()));
                        rowDy.set("seq", row.getSeq());
                        rowDy.set("rowfield", fieldId);

                        // The looked-up id is copied into the in-memory row only when the map has
                        // one and the row had none, so an existing field id is never overwritten.
                        if (IDStringUtils.idNotEmpty(fieldId) && IDStringUtils.idEmpty(row.getFieldId())) {
                            row.setFieldId(String.valueOf(fieldId));
                        }

                        rowDy.set("rowhide", row.getHide());
                        rowDy.set("rowfreeze", row.getFreeze());
                        rowDy.set("rowdisplayname", row.getDisplayName());
                        rowDy.set("treeid", row.getTreeId());
                        rowDy.set("parenttreeid", row.getParentTreeId());
                    }

                    dy.set("rowentryentity", rowColl);
                }

                if (CollectionUtils.isNotEmpty(etyInfo.getColumns())) {
                    DynamicObjectCollection colColl = DISP_SCM_ETY_HELPER.generateEmptyEntryCollection(dy, "colentryentity");
                    for (RptDisplaySchemeFieldInfo col : etyInfo.getColumns()) {

                        // 按字段别名取字段id
                        Long fieldId = colFieldMap.get(col.getFieldAlias());

                        if (null == fieldId) {
                            continue;
                        }

                        DynamicObject colDy = colColl.addNew();
                        // Unlike rows, the column id is written as-is without parsing.
                        colDy.set("id", col.getId());
                        colDy.set("seq", col.getSeq());
                        colDy.set("colfield", fieldId);

                        if (IDStringUtils.idEmpty(col.getFieldId())) {
                            col.setFieldId(String.valueOf(fieldId));
                        }

                        colDy.set("colhide", col.getHide());
                    }

                    dy.set("colentryentity", colColl);
                }

                coll.add(dy);
            }

            Object[] savedDys = DISP_SCM_ETY_HELPER.save(coll);

            // Saved records are matched to children by position, stopping at the shorter of the
            // two lists, so each child gets the id it was stored under.
            for (int i = 0; i < savedDys.length && i < children.size(); i++) {
                DynamicObject savedDy = (DynamicObject) savedDys[i];
                children.get(i).setId(savedDy.getString("id"));
            }
        }
    }

    /**
     * Only the top-level rows of each entry are searched; a matching field nested under another
     * row is not removed. The remaining rows are then renumbered.
     */
    public static void removeRowField(RptDisplaySchemeInfo rptDisplaySchemeInfo, String fieldAlias) {
        if (null == rptDisplaySchemeInfo || CollectionUtils.isEmpty(rptDisplaySchemeInfo.getChildren())) {
            return;
        }

        rptDisplaySchemeInfo.getChildren().forEach(etyInfo -> {
            if (CollectionUtils.isNotEmpty(etyInfo.getRows())) {
                etyInfo.getRows().removeIf(row -> fieldAlias.equals(row.getFieldAlias()));
                reorderFiledList(etyInfo.getRows());
            }
        });
    }

    /**
     * The new field is appended only to entries that already have rows. It starts hidden and
     * unfrozen, and renumbering gives it the last seq.
     */
    public static void addRowField(RptDisplaySchemeInfo rptDisplaySchemeInfo, FieldInfo fieldInfo) {
        if (null == rptDisplaySchemeInfo || CollectionUtils.isEmpty(rptDisplaySchemeInfo.getChildren())) {
            return;
        }

        rptDisplaySchemeInfo.getChildren().forEach(etyInfo -> {
            if (CollectionUtils.isNotEmpty(etyInfo.getRows())) {
                RptDisplaySchemeFieldInfo row = fieldInfo2RptDisplaySchemeFieldInfo(fieldInfo);
                etyInfo.getRows().add(row);
                reorderFiledList(etyInfo.getRows());
            }
        });
    }

    public static void reorderFiledList(List<RptDisplaySchemeFieldInfo> filedList) {
        reorderChildren(filedList, "");
    }

    /**
     * Assigns a 1-based seq and a dash-joined path as tree id, walking children depth-first.
     * Example: at top level (parentId "") the second field gets treeId "2" and parentTreeId "".
     * Its third child gets treeId "2-3" with parentTreeId "2".
     */
    public static void reorderChildren(List<RptDisplaySchemeFieldInfo> children, String parentId) {
        for (int i = 1; i <= children.size(); i++) {
            RptDisplaySchemeFieldInfo fieldInfo = children.get(i - 1);
            String treeId = StringUtils.isEmpty(parentId) ? String.valueOf(i) : parentId + "-" + i;
            fieldInfo.setSeq(i);
            fieldInfo.setTreeId(treeId);
            fieldInfo.setParentTreeId(parentId);

            if (CollectionUtils.isNotEmpty(fieldInfo.getChildren())) {
                reorderChildren(fieldInfo.getChildren(), treeId);
            }
        }
    }

    /**
     * Unlike addRowField, this adds to every entry and creates the column list when it is null.
     * After renumbering, column seq becomes 1-based and tree ids are set.
     */
    public static void addColField(RptDisplaySchemeInfo rptDisplaySchemeInfo, FieldInfo fieldInfo) {
        if (null == rptDisplaySchemeInfo || CollectionUtils.isEmpty(rptDisplaySchemeInfo.getChildren())) {
            return;
        }

        rptDisplaySchemeInfo.getChildren().forEach(etyInfo -> {
            if (null == etyInfo.getColumns()) {
                etyInfo.setColumns(new ArrayList<>(4));
            }
            RptDisplaySchemeFieldInfo row = fieldInfo2RptDisplaySchemeFieldInfo(fieldInfo);
            etyInfo.getColumns().add(row);
            reorderFiledList(etyInfo.getColumns());
        });
    }

    /**
     * Marks the field hidden and unfrozen by default. Unlike the column building in
     * genEmptyDisplaySchemeEty, fieldName is the plain name, with no fallback to the display name.
     */
    public static RptDisplaySchemeFieldInfo fieldInfo2RptDisplaySchemeFieldInfo(FieldInfo fieldInfo) {
        RptDisplaySchemeFieldInfo row = new RptDisplaySchemeFieldInfo();
        row.setFieldId(fieldInfo.getRowFieldId());
        row.setFieldAlias(fieldInfo.getNumberAlias());
        row.setFieldName(fieldInfo.getName());
        row.setDisplayName(fieldInfo.getDisplayName());
        row.setFreeze(false);
        row.setHide(true);
        return row;
    }

    /**
     * Removes every column with the alias from each entry that has columns, then renumbers what is
     * left from 1.
     */
    public static void removeColField(RptDisplaySchemeInfo rptDisplaySchemeInfo, String fieldAlias) {
        if (null == rptDisplaySchemeInfo || CollectionUtils.isEmpty(rptDisplaySchemeInfo.getChildren())) {
            return;
        }

        rptDisplaySchemeInfo.getChildren().forEach(etyInfo -> {
            if (CollectionUtils.isNotEmpty(etyInfo.getColumns())) {
                etyInfo.getColumns().removeIf(col -> fieldAlias.equals(col.getFieldAlias()));
                reorderFiledList(etyInfo.getColumns());
            }
        });
    }

    /**
     * 获取更新之前的展示方案id，并赋值到新的schemeInfo
     */
    public static void updateDisplaySchemeId(RptDisplaySchemeInfo schemeInfo) {
        // Stored entries are matched to the new children by name: the stored name string is
        // compared with the child's locale value. Nothing happens when the scheme has no id or no
        // saved entries.
        if (IDStringUtils.idNotEmpty(schemeInfo.getId())) {
            DynamicObject[] dynamicObjects = DISP_SCM_ETY_HELPER.queryOriginalArray("id,name",
                    new QFilter[]{new QFilter("parent", "=", schemeInfo.getId())});
            if (dynamicObjects != null && dynamicObjects.length > 0) {
                Map<String, String> nameIdMap = Arrays.stream(dynamicObjects)
                        .collect(Collectors.toMap(dy -> dy.getString("name"), dy -> dy.getString("id")));
                for (RptDisplaySchemeEtyInfo child : schemeInfo.getChildren()) {
                    // A child whose name matches no stored entry (renamed or new) keeps its own id.
                    child.setId(nameIdMap.getOrDefault(child.getName().getLocaleValue(), child.getId()));
                }
            }
        }
    }
}
