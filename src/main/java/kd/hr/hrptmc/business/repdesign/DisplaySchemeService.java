/*
 * Turns stored display-scheme entries into RptDisplaySchemeFieldInfo trees and works on those
 * trees. handlerRowField sorts row entries so that parents come first, then links each entry to
 * its parent through a shared treeId map. handlerIdxField then appends index fields as extra
 * top-level rows to the same list and map, and handlerColumnField builds a flat column list. Other
 * helpers sort trees by seq, build new subtrees from FieldInfo with generated "parent-child"
 * treeIds, and flatten a tree depth-first.
 */
package kd.hr.hrptmc.business.repdesign;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeEtyInfo;
import kd.hr.hrptmc.business.repdesign.info.RptDisplaySchemeFieldInfo;
import kd.hr.hrptmc.common.constant.repdesign.ReportManageConstants;
import kd.hr.hrptmc.common.util.LocaleStringUtils;

public class DisplaySchemeService implements ReportManageConstants, ReportManageConstants.RptDisplaySchemeEtyConstants {

    private static final Log LOGGER = LogFactory.getLog(DisplaySchemeService.class);

    /**
     * rowMap and rows are filled in place and shared with handlerIdxField. rows receives only
     * top-level entries; nested entries are reached through their parent's children.
     */
    protected static void handlerRowField(DynamicObjectCollection rowColls, Map<String, RptDisplaySchemeFieldInfo> rowMap, List<RptDisplaySchemeFieldInfo> rows) {
        // A child can attach only to a parent that is already in rowMap, so this ordering must put
        // parents before their children.
        List<DynamicObject> rowList = getSortDisplayRowField(rowColls);
        for (DynamicObject row : rowList) {
            RptDisplaySchemeFieldInfo rowInfo = new RptDisplaySchemeFieldInfo();
            DynamicObject rowDy = row.getDynamicObject("rowfield");
            if (null != rowDy) {
                rowInfo.setFieldId(rowDy.getString("id"));
                rowInfo.setFieldAlias(rowDy.getString("numberalias"));
                rowInfo.setFieldName(LocaleStringUtils.getLocaleString(rowDy.getLocaleString("displayname")));
                if(StringUtils.isNotEmpty(row.getString("rowdisplayname"))){
                    rowInfo.setDisplayName(LocaleStringUtils.getLocaleString(row.getLocaleString("rowdisplayname")));
                }
            } else {
                rowInfo.setFieldName(LocaleStringUtils.getLocaleString(row.getLocaleString("rowdisplayname")));
                rowInfo.setDisplayName(LocaleStringUtils.getLocaleString(row.getLocaleString("rowdisplayname")));
                rowInfo.setModify(true);
            }
            rowInfo.setId(row.getString("id"));
            rowInfo.setSeq(row.getInt("seq"));
            rowInfo.setHide(row.getBoolean("rowhide"));
            rowInfo.setFreeze(row.getBoolean("rowfreeze"));
            rowInfo.setTreeId(row.getString("treeid"));
            rowInfo.setParentTreeId(row.getString("parenttreeid"));
            // A repeated treeId replaces the earlier map entry, but the earlier object stays in
            // whatever list already holds it.
            rowMap.put(rowInfo.getTreeId(), rowInfo);

            if (StringUtils.isNotEmpty(rowInfo.getParentTreeId())) {
                // If the parent treeId is not in rowMap, the entry is added neither to a parent
                // nor to rows, so it disappears from the tree.
                RptDisplaySchemeFieldInfo rptDisplaySchemeFieldInfo = rowMap.get(rowInfo.getParentTreeId());
                if(null != rptDisplaySchemeFieldInfo) {
                    // Any entry that gains a child is marked with field type "1", the same marker
                    // fieldInfo2RptDisplaySchemeFieldInfo sets on groups.
                    rptDisplaySchemeFieldInfo.setFieldType("1");
                    rptDisplaySchemeFieldInfo.getChildren().add(rowInfo);
                }
            } else {
                rows.add(rowInfo);
            }
        }
    }

    /**
     * Must run after handlerRowField on the same rows and rowMap, because the generated treeIds
     * continue from the current top-level count. Entries without a linked index field are skipped.
     */
    protected static void handlerIdxField(DynamicObjectCollection idxColls, Map<String, RptDisplaySchemeFieldInfo> rowMap, List<RptDisplaySchemeFieldInfo> rows) {
        for (DynamicObject idx : idxColls) {
            RptDisplaySchemeFieldInfo rowInfo = new RptDisplaySchemeFieldInfo();
            DynamicObject idxDy = idx.getDynamicObject("indexfield");
            if (null == idxDy) {
                continue;
            }
            rowInfo.setFieldId(idxDy.getString("id"));
            rowInfo.setFieldAlias(idxDy.getString("numberalias"));
            rowInfo.setFieldName(LocaleStringUtils.getLocaleString(idxDy.getLocaleString("displayname")));
            if(StringUtils.isNotEmpty(idx.getString("indexdisplayname"))){
                rowInfo.setDisplayName(LocaleStringUtils.getLocaleString(idx.getLocaleString("indexdisplayname")));
            }
            rowInfo.setId(idx.getString("id"));
            rowInfo.setSeq(idx.getInt("seq"));
            rowInfo.setHide(idx.getBoolean("indexhide"));
            rowInfo.setFreeze(false);

            // With three top-level rows, the first index gets treeId "4" and the next gets "5",
            // since each add grows rows.
            String treeId = String.valueOf(rows.size() + 1);
            rowInfo.setTreeId(treeId);
            rowInfo.setParentTreeId("");
            rowMap.put(treeId, rowInfo);
            rows.add(rowInfo);
        }
    }

    /**
     * Entries are ordered by the number from getRealSeq, which keeps each parent ahead of its
     * children.
     */
    protected static List<DynamicObject> getSortDisplayRowField(DynamicObjectCollection rowColls) {
        List<DynamicObject> rowList = rowColls.stream().sorted(Comparator.comparingLong((o) -> {
            return getRealSeq(o.getString("treeid"), o.getString("seq"));
        })).collect(Collectors.toList());
        return rowList;
    }

    /**
     * Swaps the last treeId segment for seq, drops the dashes, and parses the rest: treeid "2-5"
     * with seq "3" gives "2-3", then 23. A top-level entry uses seq alone, so parent 2 (value 2)
     * comes before child 23.
     */
    private static Long getRealSeq(String treeId, String seq) {
        try {
            if (treeId.contains("-")) {
                treeId = treeId.substring(0, treeId.lastIndexOf("-") + 1) + seq;
                return Long.parseLong(treeId.replaceAll("-", ""));
            } else {
                return Long.parseLong(seq);
            }
        } catch (Exception e) {
            // Any parse failure, such as a null treeId or non-numeric text, gives 0, which sorts
            // the entry to the front.
            return 0L;
        }
    }

    /**
     * Columns form a flat list with no tree. Entries without a linked colfield are skipped.
     */
    protected static void handlerColumnField(DynamicObjectCollection colColls, List<RptDisplaySchemeFieldInfo> cols) {
        for (DynamicObject col : colColls) {
            RptDisplaySchemeFieldInfo colInfo = new RptDisplaySchemeFieldInfo();
            DynamicObject colDy = col.getDynamicObject("colfield");
            if (null == colDy) {
                continue;
            }
            colInfo.setFieldId(colDy.getString("id"));
            colInfo.setId(col.getString("id"));
            colInfo.setSeq(col.getInt("seq"));
            colInfo.setFieldAlias(colDy.getString("numberalias"));
            colInfo.setFieldName(LocaleStringUtils.getLocaleString(colDy.getLocaleString("displayname")));
            colInfo.setHide(col.getBoolean("colhide"));
            cols.add(colInfo);
        }
    }

    /**
     * Sorts ascending by seq at every level, recursing only into non-empty children.
     */
    protected static void sort(List<RptDisplaySchemeFieldInfo> rptDisplaySchemeFieldInfos) {
        rptDisplaySchemeFieldInfos.sort(Comparator.comparingInt(RptDisplaySchemeFieldInfo::getSeq));
        for (RptDisplaySchemeFieldInfo fieldInfo : rptDisplaySchemeFieldInfos) {
            if (CollectionUtils.isNotEmpty(fieldInfo.getChildren())) {
                sort(fieldInfo.getChildren());
            }
        }
    }

    /**
     * Top-level rows are sorted first, then each row's children are sorted through the list
     * overload. Columns get a single seq sort because they have no children.
     */
    protected static void sort(RptDisplaySchemeEtyInfo rptDisplaySchemeEtyInfo) {
        List<RptDisplaySchemeFieldInfo> rows = rptDisplaySchemeEtyInfo.getRows();
        if (CollectionUtils.isNotEmpty(rows)) {
            rptDisplaySchemeEtyInfo.getRows().sort(Comparator.comparingInt(RptDisplaySchemeFieldInfo::getSeq));
            for (RptDisplaySchemeFieldInfo fieldInfo : rptDisplaySchemeEtyInfo.getRows()) {
                sort(fieldInfo.getChildren());
            }
        }

        if (CollectionUtils.isNotEmpty(rptDisplaySchemeEtyInfo.getColumns())) {
            rptDisplaySchemeEtyInfo.getColumns().sort(Comparator.comparingInt(RptDisplaySchemeFieldInfo::getSeq));
        }
    }

    /**
     * Replaces any existing children with one child per field, numbered 1..n in list order. That
     * number becomes both the child's seq and the last segment of its treeId.
     */
    protected static void setChildren(RptDisplaySchemeFieldInfo rptDisplaySchemeFieldInfo, List<FieldInfo> fields, boolean freeze) {
        List<RptDisplaySchemeFieldInfo> rowList = Lists.newArrayListWithExpectedSize(fields.size());
        for (int i = 1; i <= fields.size(); i++) {
            FieldInfo fieldInfo = fields.get(i - 1);
            RptDisplaySchemeFieldInfo row = fieldInfo2RptDisplaySchemeFieldInfo(fieldInfo, i,freeze,
                    rptDisplaySchemeFieldInfo.getTreeId());

            rowList.add(row);
        }
        rptDisplaySchemeFieldInfo.setChildren(rowList);
    }

    /**
     * Works with setChildren: a group field recurses back into setChildren, so a whole FieldInfo
     * tree is converted. The freeze flag passes down unchanged, and every node starts visible.
     */
    protected static RptDisplaySchemeFieldInfo fieldInfo2RptDisplaySchemeFieldInfo(FieldInfo fieldInfo, int i, boolean freeze, String parentId){
        RptDisplaySchemeFieldInfo row = new RptDisplaySchemeFieldInfo();
        row.setFieldId(fieldInfo.getRowFieldId());
        row.setSeq(i);
        row.setFieldAlias(fieldInfo.getNumberAlias());
        // Under parent "2", the third field gets treeId "2-3". With an empty parentId it gets just
        // "3".
        row.setTreeId(StringUtils.isEmpty(parentId) ? String.valueOf(i) : parentId + "-" + i);
        row.setParentTreeId(parentId);
        // Type "0" means the field holds sub-fields, so it is marked as a group and its sub-fields
        // become its children.
        if (HRStringUtils.equals(fieldInfo.getType(), "0")) {
            row.setFieldType("1");
            setChildren(row, fieldInfo.getFields(), freeze);
        }
        row.setFieldName(fieldInfo.getName());
        row.setFreeze(freeze);
        row.setHide(false);
        return row;
    }

    /**
     * Returns every node in depth-first pre-order, each parent before its children. Empty input
     * gives an empty list.
     */
    public static List<RptDisplaySchemeFieldInfo> getAllRowFields(List<RptDisplaySchemeFieldInfo> rows) {
        List<RptDisplaySchemeFieldInfo> allFieldList = Lists.newArrayListWithCapacity(rows.size());
        if (CollectionUtils.isEmpty(rows)) {
            return allFieldList;
        }
        recursive(rows, allFieldList::add);
        return allFieldList;
    }

    /**
     * Visits each node before its children, left to right. An empty or null list does nothing.
     */
    public static void recursive(List<RptDisplaySchemeFieldInfo> fields, Consumer<RptDisplaySchemeFieldInfo> consumer) {
        if (CollectionUtils.isEmpty(fields)) {
            return;
        }
        for (RptDisplaySchemeFieldInfo children : fields) {
            consumer.accept(children);
            if (CollectionUtils.isNotEmpty(children.getChildren())) {
                recursive(children.getChildren(), consumer);
            }
        }
    }
}
