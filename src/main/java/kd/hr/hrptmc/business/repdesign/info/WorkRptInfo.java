/*
 * Describes one worksheet of a report design: its id, 1-based key, tab visibility, a
 * ReportConfigInfo, row fields, column fields, DimMapBo mappings and per-column sizes. The display
 * name is built from the key. The clear method empties the three field lists but leaves the id,
 * key, config and column sizes as they are.
 */
package kd.hr.hrptmc.business.repdesign.info;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrptmc.common.model.preindex.DimMapBo;

/**
 * 类描述:工作表配置 信息
 */
public class WorkRptInfo implements Serializable {
    private static final long serialVersionUID = -4585997342371640380L;
    // 工作表配置信息
    private String workRptId = "0"; // 工作表ID
    private int key = 1; // 工作表序号从1开始
    private boolean show = false; // 是否展示在页签上
    private ReportConfigInfo reportConfig = new ReportConfigInfo(); // 工作配置信息
    private List<RowFieldInfo> rows = Lists.newArrayListWithCapacity(10); // 行信息
    private List<FieldInfo> columns = Lists.newArrayListWithCapacity(10);  // 列信息
    private List<DimMapBo> dimMaps = Lists.newArrayListWithCapacity(10);
    /**
     * Unlike the lists, this starts as null and stays null until setColumnSize is called.
     */
    private Map<String, Integer> columnSize;

    public Map<String, Integer> getColumnSize() {
        return columnSize;
    }

    public void setColumnSize(Map<String, Integer> columnSize) {
        this.columnSize = columnSize;
    }

    public ReportConfigInfo getReportConfig() {
        return reportConfig;
    }

    public void setReportConfig(ReportConfigInfo reportConfig) {
        this.reportConfig = reportConfig;
    }

    public List<RowFieldInfo> getRows() {
        return rows;
    }

    public void setRows(List<RowFieldInfo> rows) {
        this.rows = rows;
    }

    public List<FieldInfo> getColumns() {
        return columns;
    }

    public void setColumns(List<FieldInfo> columns) {
        this.columns = columns;
    }

    public String getWorkRptId() {
        return workRptId;
    }

    public void setWorkRptId(String workRptId) {
        this.workRptId = workRptId;
    }

    public boolean getShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public String getName() {
        // The key fills the %s placeholder of the localized text, so key 2 gives the translated
        // form of "工作表2".
        return ResManager.loadKDString("工作表%s", "WorkRptInfo_1", "hrmp-hrptmc-business", key);
    }

    public List<DimMapBo> getDimMaps() {
        return dimMaps;
    }

    public void setDimMaps(List<DimMapBo> dimMaps) {
        this.dimMaps = dimMaps;
    }

    public void clear() {
        // All three lists must be non-null, because after setRows, setColumns or setDimMaps with
        // null this throws NullPointerException. Lists that callers got from the getters are
        // emptied as well, since they are the same objects.
        this.rows.clear();
        this.columns.clear();
        this.dimMaps.clear();
    }

}
