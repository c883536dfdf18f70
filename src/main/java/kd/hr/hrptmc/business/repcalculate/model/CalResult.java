/*
 * Turns a report query's rows into CalResult records, either as a flat list or as one tree that
 * follows an admin organization hierarchy. buildResult picks the mode: it builds a tree only when
 * tree display is on. In tree mode, rows are indexed by org id and the tree is built recursively
 * from the root org. A deep copy may be cached, and the tree is then pruned to the level that
 * getReturnLevel and getBottomIsNull work out. The two counting methods total the nodes of such a
 * tree, including pruned placeholders.
 */
package kd.hr.hrptmc.business.repcalculate.model;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.dataset.AbstractRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.repcalculate.org.helper.AdminOrgCalHelper;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

import org.apache.commons.lang3.SerializationUtils;

/**
 * One report row, plus, in tree mode, its org identity and child results; it is Serializable so a
 * whole tree can be deep-copied with SerializationUtils.clone.
 */
public class CalResult implements Serializable {

    private static final Log LOGGER = LogFactory.getLog(CalResult.class);
    private static final long serialVersionUID = 2084605694902047445L;

    private Long orgId;
    private Long parentOrgId;
    /**
     * Path of org ids from the root down to this node, each followed by "!", for example "1!5!9!";
     * used to detect an org that repeats in its own ancestry.
     */
    private String longOrgId;
    private Row rowData;
    /**
     * Null when the node has no children or its children were cut away; after pruning it may hold
     * a single null element as a placeholder.
     */
    private List<CalResult> childResultList;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getParentOrgId() {
        return parentOrgId;
    }

    public void setParentOrgId(Long parentOrgId) {
        this.parentOrgId = parentOrgId;
    }

    public String getLongOrgId() {
        return longOrgId;
    }

    public void setLongOrgId(String longOrgId) {
        this.longOrgId = longOrgId;
    }

    public Row getRowData() {
        return rowData;
    }

    public void setRowData(Row rowData) {
        this.rowData = rowData;
    }

    public List<CalResult> getChildResultList() {
        return childResultList;
    }

    public void setChildResultList(List<CalResult> childResultList) {
        this.childResultList = childResultList;
    }

    /**
     * Creates the list lazily, so a result that never gets a child keeps a null list.
     */
    public void addChildResult(CalResult childResult) {
        if (childResultList == null) {
            childResultList = Lists.newArrayListWithExpectedSize(10);
        }
        childResultList.add(childResult);
    }

    public static List<CalResult> buildResult(AdminOrgSummaryInfo adminOrgSummaryInfo, String pageId, DataSet dataSet) {
        if (adminOrgSummaryInfo != null && adminOrgSummaryInfo.getTreeShow()) {
            return buildTreeResult(adminOrgSummaryInfo, pageId, dataSet);
        }
        return buildCommonResult(dataSet);
    }

    /**
     * Copies every row into a ReportRow that shares the query's RowMeta, so results never hold the
     * iterator's own Row objects.
     */
    private static List<CalResult> buildCommonResult(DataSet dataSet) {
        List<CalResult> results = Lists.newArrayListWithExpectedSize(10);
        int queryCount = 0;
        final RowMeta rowMeta = dataSet.getRowMeta();
        for (Row row : dataSet) {
            CalResult calResult = new CalResult();
            // An AbstractRow hands over its value array directly; any other Row is read field by
            // field into a new array of fieldCount length.
            if (row instanceof AbstractRow) {
                calResult.setRowData(new ReportRow(rowMeta, ((AbstractRow)row).values()));
            } else {
                Object[] values = new Object[rowMeta.getFieldCount()];
                for (int index = 0; index < rowMeta.getFieldCount(); index++) {
                    values[index] = row.get(index);
                }
                calResult.setRowData(new ReportRow(rowMeta, values));
            }
            results.add(calResult);
            queryCount++;
        }
        LOGGER.info("buildCommonResult_query_count_is_{}", queryCount);
        return results;
    }

    private static List<CalResult> buildTreeResult(AdminOrgSummaryInfo adminOrgSummaryInfo, String pageId,
        DataSet dataSet) {
        Map<Long, AdminOrg> adminOrgMap = adminOrgSummaryInfo.getAdminOrgIdMap();
        // Tree mode always returns zero or one result: the root node.
        List<CalResult> results = Lists.newArrayListWithExpectedSize(1);
        if (adminOrgMap == null) {
            return results;
        }
        AdminOrg rootOrg = adminOrgMap.get(adminOrgSummaryInfo._getRootOrgId());
        final RowMeta rowMeta = dataSet.getRowMeta();

        if (rootOrg == null) {
            return results;
        }

        // 预处理数据
        int orgIdIndex = rowMeta.getFieldIndex(adminOrgSummaryInfo.getAdminOrgSelectField());
        // Collects every column whose alias starts with the org prefix plus ".number". Rows with
        // no query data get the org number written into these columns, and org names into the
        // ".name" columns below.
        int[] orgNumberAliasIndexArray = IntStream.range(0, rowMeta.getFieldCount()).filter(index -> {
            return HRStringUtils.isNotEmpty(rowMeta.getField(index).getAlias()) && rowMeta.getField(index).getAlias()
                .startsWith(adminOrgSummaryInfo.getAdminOrgFieldPrefix() + ".number");
        }).toArray();
        int[] orgNameAliasIndexArray = IntStream.range(0, rowMeta.getFieldCount()).filter(index -> {
            return HRStringUtils.isNotEmpty(rowMeta.getField(index).getAlias()) && rowMeta.getField(index).getAlias()
                .startsWith(adminOrgSummaryInfo.getAdminOrgFieldPrefix() + ".name");
        }).toArray();

        Map<Long, Row> rowMap = Maps.newHashMapWithExpectedSize(16);
        int queryCount = 0;
        // Rows are indexed by org id from a copy, which try-with-resources closes; if two rows
        // share an org id, the later one wins.
        try (DataSet copy = dataSet.copy();) {
            for (Row row : copy) {
                Long orgId = row.getLong(orgIdIndex);
                rowMap.put(orgId, row);
                queryCount++;
            }
        }
        LOGGER.info("buildTreeResult_query_count_is_{}", queryCount);

        CalResult rootResult = getTreeResult(null, rootOrg, rowMeta, orgNumberAliasIndexArray, orgNameAliasIndexArray,
            adminOrgSummaryInfo, rowMap);
        // Null when the root org is disabled and disabled orgs are hidden.
        if (null == rootResult) {
            return results;
        }
        if (HRStringUtils.isNotEmpty(pageId) && adminOrgSummaryInfo.getInsertCache()) {
            // The cache gets a deep clone, taken before cutLevelData runs, because pruning
            // replaces child lists in place; the cached tree therefore keeps every level.
            AdminOrgCalHelper.putCalResultIntoCache(pageId, rowMeta, Lists.newArrayList(SerializationUtils.clone(rootResult)));
        }
        // 树表形式，返回层级至少为2级
        Integer returnLevel = getReturnLevel(adminOrgSummaryInfo);
        Integer tempReturnLevel;
        if (returnLevel == null) {
            tempReturnLevel = null;
        } else {
            // A null level means no pruning; otherwise the level is raised to at least 2, so the
            // root always keeps its direct children. getBottomIsNull still receives the unraised
            // value.
            if (returnLevel < 2) {
                tempReturnLevel = 2;
            } else {
                tempReturnLevel = returnLevel;
            }
        }
        cutLevelData(rootResult, tempReturnLevel, getBottomIsNull(adminOrgSummaryInfo, returnLevel));
        results.add(rootResult);
        return results;
    }

    /**
     * 获取以指定行政组织为根节点的树形结构。
     *
     * @param parentResult 当前行政组织的父节点结果，可以为空。
     * @param currentOrg 当前行政组织。
     * @param rowMeta 行元数据。
     * @param orgNumberAliasIndexArray 组织编号别名索引数组。
     * @param orgNameAliasIndexArray 组织名称别名索引数组。
     * @param adminOrgSummaryInfo 统计报表时行政组织相关信息。
     * @param rowMap 行数据映射。
     * @return 当前行政组织的树形结构结果。
     */
    private static CalResult getTreeResult(CalResult parentResult, AdminOrg currentOrg, RowMeta rowMeta, final int[] orgNumberAliasIndexArray,
        final int[] orgNameAliasIndexArray, AdminOrgSummaryInfo adminOrgSummaryInfo, Map<Long, Row> rowMap) {
        // A null permission set means the user may see every org's figures.
        Set<Long> authorityOrgIds = adminOrgSummaryInfo.getAuthorityOrgIds();
        boolean hasAllOrgPerm = authorityOrgIds == null;
        CalResult currentResult = new CalResult();
        // Returns null for a disabled org only when disabled orgs are hidden; the child loop below
        // applies the same check first, so only the root call can actually return null here.
        if (!adminOrgSummaryInfo.getShowDisable() && !currentOrg.getEnable()) {
            return null;
        }
        long orgId = currentOrg.getOrgId();
        Row row = rowMap.get(orgId);
        currentResult.setOrgId(orgId);
        currentResult.setParentOrgId(currentOrg.getParentOrgId());
        boolean deadLoop = false;
        String longOrgId;
        if (parentResult != null) {
            // If this org id already appears in the parent's path, the hierarchy loops; the node
            // is still built but is not expanded, which stops the recursion.
            if (("!" + parentResult.getLongOrgId()).contains("!" + orgId + "!")) {
                LOGGER.error("CalResult_dead_loop_parentLongId={},currentId={}", parentResult.getLongOrgId(), orgId);
                deadLoop = true;
            }
            longOrgId = parentResult.getLongOrgId() + currentResult.getOrgId() + "!";
        } else {
            longOrgId = currentResult.getOrgId() + "!";
        }
        currentResult.setLongOrgId(longOrgId);

        // Orgs with no query row still appear in the tree, with only their number and name columns
        // filled.
        if (row == null) {
            // 无数据时只填充组织编码和名称
            ReportRow emptyRow = new ReportRow(rowMeta);
            for (int orgAliasIndex : orgNumberAliasIndexArray) {
                emptyRow.set(orgAliasIndex, currentOrg.getShowValue("number"));
            }
            for (int orgAliasIndex : orgNameAliasIndexArray) {
                emptyRow.set(orgAliasIndex, currentOrg.getShowValue("name"));
            }
            currentResult.setRowData(emptyRow);
        } else {
            ReportRow resultRow = new ReportRow(rowMeta, row);
            Field[] fields = rowMeta.getFields();
            // For an org outside the permission set, every column whose name contains "α" is set
            // to null, while the org's other columns stay visible.
            if (!hasAllOrgPerm && !authorityOrgIds.contains(orgId)) {
                for (int index = 0; index < fields.length; index++) {
                    String aliasName = fields[index].getName();
                    if (aliasName.contains("α")) {
                        resultRow.set(index, null);
                    }
                }
            }
            currentResult.setRowData(resultRow);
        }

        if (deadLoop) {
            return currentResult;
        }

        // 处理子组织
        List<AdminOrg> childOrgList = currentOrg.getChildOrgList();
        if (childOrgList == null || childOrgList.isEmpty()) {
            return currentResult;
        }
        // Sorts the AdminOrg's own child list in place, using AdminOrg's natural order, so sibling
        // results follow that order.
        Collections.sort(childOrgList);
        List<CalResult> childResults = Lists.newArrayListWithExpectedSize(childOrgList.size());
        for (AdminOrg childOrg : childOrgList) {
            if (!adminOrgSummaryInfo.getShowDisable() && !childOrg.getEnable()) {
                continue;
            }
            childResults.add(getTreeResult(currentResult, childOrg, rowMeta, orgNumberAliasIndexArray,
                orgNameAliasIndexArray, adminOrgSummaryInfo, rowMap));
        }
        currentResult.setChildResultList(childResults);

        return currentResult;
    }

    /**
     * 根据给定的返回级别和最底层子节点是否为空的标志，对树形结构的数据进行剪枝操作。
     *
     * @param calResult 当前行政组织的树形结构结果。
     * @param returnLevel 返回级别，表示需要剪枝的层级。
     * @param bottomLevelSetNull 最底层子节点是否为空的标志。
     */
    public static void cutLevelData(CalResult calResult, Integer returnLevel, boolean bottomLevelSetNull) {
        if (returnLevel == null || calResult == null) {
            return;
        }
        List<CalResult> childResultList = calResult.getChildResultList();
        if (returnLevel == 1 && bottomLevelSetNull) {
            if (childResultList != null && !childResultList.isEmpty()) {
                childResultList = Lists.newArrayList();
                childResultList.add(null);
                calResult.setChildResultList(childResultList);
            }
            return;
        }
        // Also covers zero or negative levels: the whole subtree below this node is removed.
        if (returnLevel <= 1) {
            calResult.setChildResultList(null);
            return;
        }
        returnLevel--;
        if (childResultList == null || childResultList.isEmpty()) {
            return;
        }
        for (CalResult child : childResultList) {
            cutLevelData(child, returnLevel, bottomLevelSetNull);
        }
    }


    /**
     * Counts every node in the given trees, roots included. For example, a root with two children,
     * one of which holds the [null] placeholder, gives 1 + 2 + 1 = 4.
     */
    public static long getTreeShowTotalValue(List<CalResult> calResults) {
        long total = 0L;
        if (calResults != null) {
            total = total + calResults.size();
            for (CalResult calResult : calResults) {
                total = total + getChildResultTotalValue(calResult);
            }
        }
        return total;
    }

    /**
     * Counts descendants only, not the node itself; a null placeholder adds 1 through its parent's
     * list size and nothing more.
     */
    public static long getChildResultTotalValue(CalResult calResult) {
        long childTotal = 0L;
        if (calResult != null) {
            List<CalResult> childResultList = calResult.getChildResultList();
            if (childResultList != null) {
                childTotal = childTotal + childResultList.size();
            } else {
                return childTotal;
            }
            for (CalResult childResult : childResultList) {
                childTotal = childTotal + getChildResultTotalValue(childResult);
            }
        }
        return childTotal;
    }

    /**
     * 根据规则获取返回级别
     *
     * @param adminOrgSummaryInfo 汇总数据信息。
     * @return 返回级别。
     */
    public static Integer getReturnLevel(AdminOrgSummaryInfo adminOrgSummaryInfo) {
        // 汇总信息不为空时才执行
        if (adminOrgSummaryInfo == null) {
            return null;
        }
        // 当前汇总成员的层级
        Integer currentLevel = adminOrgSummaryInfo.getCurrentLevel();
        // 汇总层级
        Integer summaryLevel = adminOrgSummaryInfo.getSummaryLevel();

        // 如果汇总层级信息展示所有层级，则为汇总层级+1；否则为2或汇总层级-当前层级，取其中最小值
        if (adminOrgSummaryInfo.getShowAllSummaryLevel()) {
            // When all summary levels are shown, the level is summaryLevel + 1, or null (no
            // pruning) if the summary level is unknown.
            return summaryLevel != null ? summaryLevel + 1 : null;
        } else {
            if (summaryLevel == null) {
                return 2;
            }
            if (currentLevel == null) {
                currentLevel = 0;
            }
            return Math.min(summaryLevel - currentLevel, 2);
        }
    }

    /**
     * 判断最底层子节点是否为空
     *
     * @param adminOrgSummaryInfo 汇总数据信息。
     * @param returnLevel 返回级别。
     * @return 最底层子节点是否为空。
     */
    public static boolean getBottomIsNull(AdminOrgSummaryInfo adminOrgSummaryInfo, Integer returnLevel) {
        // 汇总信息不为空时才执行
        if (adminOrgSummaryInfo == null) {
            return true;
        }
        // 当前汇总成员的层级
        Integer currentLevel = adminOrgSummaryInfo.getCurrentLevel();
        // 汇总层级
        Integer summaryLevel = adminOrgSummaryInfo.getSummaryLevel();
        // An unknown summary level yields the placeholder behaviour.
        if (summaryLevel == null) {
            return true;
        }
        // When all summary levels are shown, pruned children are dropped outright rather than
        // replaced by the null placeholder.
        if (adminOrgSummaryInfo.getShowAllSummaryLevel()) {
            return false;
        } else {
            if (currentLevel == null) {
                currentLevel = 0;
            }
            if (returnLevel == null) {
                returnLevel = 0;
            }
            // The placeholder is used while the levels returned do not pass the summary level, and
            // never when the summary level is 1. Example: currentLevel 1, returnLevel 2,
            // summaryLevel 4 gives 3 <= 4, so true.
            return currentLevel + returnLevel <= summaryLevel && summaryLevel != 1;
        }
    }


}
