/*
 * Holds the serializable layout and behaviour settings of one report: its kind, totals and
 * subtotals, aggregation settings, paging, merging, freezing, display schemes, styles, jump and
 * drill settings, advanced sorting, chart axes, legends and reference lines, notes and head
 * filters. Almost all members are plain accessors around stored references. The exceptions are
 * getTotalName, which fills in a localized default on first read, and _getFreezeNum, which turns
 * an absent freeze setting into zero. Several members are created by initializers so that a fresh
 * instance has them non-null, but every setter accepts null and replaces them.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hrptmc.common.model.repdesign.jump.ReportJumpConfigBo;
import kd.hr.hrptmc.common.model.repdesign.total.ReportTotalColConfigBo;

/**
 * 报表配置相关信息
 */
public class ReportConfigInfo implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 3631241224929060845L;

    /**
     * 报表类型 【0：交叉报表 1：明细报表2:图】
     */
    private String type = "0";

    /**
     * 总计（交叉汇总取总计，前端匹配名称）
     */
    private boolean total;

    /**
     * 总计名称
     */
    private LocaleString totalName;

    /**
     * 小计设置
     * 要根据groupList的group字段来判断是否参与分组。
     */
    private SubtotalInfo subtotal = new SubtotalInfo();

    /**
     * 部分字段可以定义算法，获取配置的
     * Array<Object> id:fieldId, group: true,父id,总计小计,
     * algorithm:聚合算法（默认用，图表需要复用），例如： {"1.islooked":"count", "6.gdzskrs":"SUM VP"}
     */
    private ReportTotalColConfigBo algorithmCol;

    /**
     * 维度、汇总卡算法存放（后端计算）
     */
    private List<Map<String, String>> indexAlgorithmList;

    /**
     * 是否分页
     */
    private boolean page;
    /**
     * Starts at 1; the getter returns it whether or not page is set, and no range check is made
     * here.
     */
    private int currentPage = 1;
    /**
     * Defaults to 100 rows; setPageSize stores any int, including zero or negative values, without
     * validation.
     */
    private int pageSize = 100;

    /**
     * 显示次序
     */
    private boolean showSeq;

    /**
     * 是否合并相同的单元格
     */
    private boolean mergeCell;

    /**
     * 表头合并 粒度， 列/表头
     */
    private MergeInfo headerMerge;

    /**
     * 行列转置
     */
    private MergeInfo rowColTransposition;

    /**
     * 冻结列
     */
    private FreezeInfo freezeCol;

    /**
     * 显示设置
     */
    @Deprecated
    private DisplaySchemeInfo displaySchemeInfo;

    /**
     * 报表显示设置
     */
    private RptDisplaySchemeInfo rptDisplaySchemeInfo;

    /**
     * 预览样式（表头样式）
     * 默认对应分组字段的样式，可以修改
     */
    private ReportStyleInfo hs;

    /**
     * 行表头最后一层样式
     * 默认来源手动添加
     */
    private ReportLastStyleInfo hls = new ReportLastStyleInfo();

    /**
     * 表体样式
     * 默认来源手动添加
     */
    private ReportLastStyleInfo bls = new ReportLastStyleInfo();

    /**
     * 跳转配置
     */
    private List<ReportJumpConfigBo> reportJumpConfigList;

    /**
     * 钻取配置
     */
    private DrillingInfo drillingInfo;

    /**
     * 高级排序配置数据<br>
     * 数组中每一项代表一个高级排序配置，拖动到排序区显示、拖动到二维表显示<br>
     * 数组中每一项包含：<br>
     * id（选择排序，增加排序时备份，用于恢复排序工具区排序选项的显示值），fieldId（字段id<br>
     * type（字段类型），direct（升降序方向，0：降序，1：升序），由用户判定排序位置，包含合并排序索引位置，字段id等等<br>
     */
    private List<AdvanceSortInfo> advanceSortRowList;

    /**
     * 高级排序配置数据<br>
     * 数组中每一项代表一个高级排序配置，拖动到排序区显示、拖动到二维表显示<br>
     * 数组中每一项包含：<br>
     * id（选择排序，增加排序时备份，用于恢复排序工具区排序选项的显示值），fieldId（字段id<br>
     * type（字段类型），direct（升降序方向，0：降序，1：升序），由用户判定排序位置，包含合并排序索引位置，字段id等等<br>
     */
    private List<AdvanceSortInfo> advanceSortColList;

    /**
     * 基础表格配置信息
     * 存放具体格式是json字符串
     */
    private String tableConfig;

    /**
     * 图表相关配置----开始
     * 图表数据显示
     */
    private boolean showDataLabel = false;

    /**
     * x轴名
     */
    private LocaleString categoryName;

    /**
     * x轴单位
     */
    private LocaleString categoryUnit;

    /**
     * y轴名
     */
    private LocaleString valueName;

    /**
     * y轴单位
     */
    private LocaleString valueUnit;

    /**
     * 图例设置
     */
    private List<FieldInfo> legend;

    /**
     * 参考线设置
     */
    private List<ReferenceLineInfo> referenceLine;

    /**
     * 另类图表属性
     */
    private MergeOtherInfo mo;

    // 图表相关配置----结束

    /**
     * true 忽略排序状态设置的排序
     * false 使用排序状态的
     */
    private boolean ac;

    /**
     * 报表备注
     */
    private LocaleString cn;

    /**
     * 图表筛选备注设置（单个备注）
     */
    private ChartNotesInfo cr;

    /**
     * 是否同步切换页签下报表类型
     */
    private boolean to;

    /**
     * 头部筛选
     */
    private List<HeadFilterInfo> hf = new ArrayList<>(2);

    /**
     * Keeps type at "0" and the initializer defaults: a new SubtotalInfo, new ReportLastStyleInfo
     * objects for hls and bls, and an empty head filter list.
     */
    public ReportConfigInfo() {
    }

    /**
     * Overrides only type; all other initializer defaults still apply, and a null type is stored
     * as given.
     */
    public ReportConfigInfo(String type) {
        super();
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null until set; no default aggregation config is created.
     */
    public ReportTotalColConfigBo getAlgorithmCol() {
        return algorithmCol;
    }

    public void setAlgorithmCol(ReportTotalColConfigBo algorithmCol) {
        this.algorithmCol = algorithmCol;
    }

    public boolean getTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    /**
     * Fills totalName lazily with the localized text loaded through ResManager under key
     * ReportConfigInfo_0 and writes it back into the field, so after the first read the object
     * holds a stored name and later reads return that same instance. Passing null to setTotalName
     * makes the next read load the default again.
     */
    public LocaleString getTotalName() {
        if (null == totalName) {
            totalName = new LocaleString(ResManager.loadKDString("总计", "ReportConfigInfo_0", "hrmp-hrptmc-business", new Object[0]));
        }
        return totalName;
    }

    public void setTotalName(LocaleString totalName) {
        this.totalName = totalName;
    }

    /**
     * Non-null on a fresh instance because of its initializer, but null after setSubtotal(null).
     */
    public SubtotalInfo getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(SubtotalInfo subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * Null until set; the stored list is returned directly, so changes made by callers are visible
     * through this object.
     */
    public List<Map<String, String>> getIndexAlgorithmList() {
        return indexAlgorithmList;
    }

    public void setIndexAlgorithmList(List<Map<String, String>> indexAlgorithmList) {
        this.indexAlgorithmList = indexAlgorithmList;
    }

    /**
     * Only a flag; currentPage and pageSize keep their values regardless of it.
     */
    public boolean getPage() {
        return page;
    }

    public void setPage(boolean page) {
        this.page = page;
    }

    public boolean getShowSeq() {
        return showSeq;
    }

    public void setShowSeq(boolean showSeq) {
        this.showSeq = showSeq;
    }

    public boolean getMergeCell() {
        return mergeCell;
    }

    public void setMergeCell(boolean mergeCell) {
        this.mergeCell = mergeCell;
    }

    public MergeInfo getHeaderMerge() {
        return headerMerge;
    }

    public void setHeaderMerge(MergeInfo headerMerge) {
        this.headerMerge = headerMerge;
    }

    public MergeInfo getRowColTransposition() {
        return rowColTransposition;
    }

    public void setRowColTransposition(MergeInfo rowColTransposition) {
        this.rowColTransposition = rowColTransposition;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public FreezeInfo getFreezeCol() {
        return freezeCol;
    }

    public void setFreezeCol(FreezeInfo freezeCol) {
        this.freezeCol = freezeCol;
    }

    /**
     * Reads the field marked deprecated; it is stored independently of rptDisplaySchemeInfo, and
     * neither accessor copies values between the two.
     */
    public DisplaySchemeInfo getDisplaySchemeInfo() {
        return displaySchemeInfo;
    }

    public void setDisplaySchemeInfo(DisplaySchemeInfo displaySchemeInfo) {
        this.displaySchemeInfo = displaySchemeInfo;
    }

    public RptDisplaySchemeInfo getRptDisplaySchemeInfo() {
        return rptDisplaySchemeInfo;
    }

    public void setRptDisplaySchemeInfo(RptDisplaySchemeInfo rptDisplaySchemeInfo) {
        this.rptDisplaySchemeInfo = rptDisplaySchemeInfo;
    }

    public ReportStyleInfo getHs() {
        return hs;
    }

    public void setHs(ReportStyleInfo hs) {
        this.hs = hs;
    }

    /**
     * Like bls, hls is created by its initializer, so it stays non-null unless replaced with null.
     */
    public ReportLastStyleInfo getHls() {
        return hls;
    }

    public void setHls(ReportLastStyleInfo hls) {
        this.hls = hls;
    }

    public ReportLastStyleInfo getBls() {
        return bls;
    }

    public void setBls(ReportLastStyleInfo bls) {
        this.bls = bls;
    }

    /**
     * Null until set; stored and returned by reference.
     */
    public List<ReportJumpConfigBo> getReportJumpConfigList() {
        return reportJumpConfigList;
    }

    public void setReportJumpConfigList(List<ReportJumpConfigBo> reportJumpConfigList) {
        this.reportJumpConfigList = reportJumpConfigList;
    }

    /**
     * Row and column advanced sort lists are separate and both null until set; neither setter
     * copies or reorders the given list.
     */
    public List<AdvanceSortInfo> getAdvanceSortRowList() {
        return advanceSortRowList;
    }

    public void setAdvanceSortRowList(List<AdvanceSortInfo> advanceSortRowList) {
        this.advanceSortRowList = advanceSortRowList;
    }

    public List<AdvanceSortInfo> getAdvanceSortColList() {
        return advanceSortColList;
    }

    public void setAdvanceSortColList(List<AdvanceSortInfo> advanceSortColList) {
        this.advanceSortColList = advanceSortColList;
    }

    public DrillingInfo getDrillingInfo() {
        return drillingInfo;
    }

    public void setDrillingInfo(DrillingInfo drillingInfo) {
        this.drillingInfo = drillingInfo;
    }

    public boolean getShowDataLabel() {
        return showDataLabel;
    }

    public void setShowDataLabel(boolean showDataLabel) {
        this.showDataLabel = showDataLabel;
    }

    public LocaleString getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(LocaleString categoryName) {
        this.categoryName = categoryName;
    }

    public LocaleString getCategoryUnit() {
        return categoryUnit;
    }

    public void setCategoryUnit(LocaleString categoryUnit) {
        this.categoryUnit = categoryUnit;
    }

    public LocaleString getValueName() {
        return valueName;
    }

    public void setValueName(LocaleString valueName) {
        this.valueName = valueName;
    }

    public LocaleString getValueUnit() {
        return valueUnit;
    }

    public void setValueUnit(LocaleString valueUnit) {
        this.valueUnit = valueUnit;
    }

    /**
     * Each legend entry is a full FieldInfo, so derived getters such as getAlign and getParamType
     * apply to legend fields too.
     */
    public List<FieldInfo> getLegend() {
        return legend;
    }

    public void setLegend(List<FieldInfo> legend) {
        this.legend = legend;
    }

    /**
     * Stored as a plain string; this class does not parse or validate its content.
     */
    public String getTableConfig() {
        return tableConfig;
    }

    public void setTableConfig(String tableConfig) {
        this.tableConfig = tableConfig;
    }

    public MergeOtherInfo getMo() {
        return mo;
    }

    public void setMo(MergeOtherInfo mo) {
        this.mo = mo;
    }

    public List<ReferenceLineInfo> getReferenceLine() {
        return referenceLine;
    }

    public void setReferenceLine(List<ReferenceLineInfo> referenceLine) {
        this.referenceLine = referenceLine;
    }

    public boolean getAc() {
        return ac;
    }

    public void setAc(boolean ac) {
        this.ac = ac;
    }

    public LocaleString getCn() {
        return cn;
    }

    public void setCn(LocaleString cn) {
        this.cn = cn;
    }

    public ChartNotesInfo getCr() {
        return cr;
    }

    public void setCr(ChartNotesInfo cr) {
        this.cr = cr;
    }

    public boolean getTo() {
        return to;
    }

    public void setTo(boolean to) {
        this.to = to;
    }

    /**
     * Starts as an empty ArrayList with initial capacity 2 rather than null; the live list is
     * returned, so callers can add filters directly.
     */
    public List<HeadFilterInfo> getHf() {
        return hf;
    }

    /**
     * Replacing with null removes the non-null default, so callers of getHf must then handle null.
     */
    public void setHf(List<HeadFilterInfo> hf) {
        this.hf = hf;
    }

    /**
     * Returns the freeze count from freezeCol, or 0 when no freeze setting exists, so callers need
     * no null check; for example an absent freezeCol yields 0 and a setting reporting 2 yields 2.
     */
    public int _getFreezeNum() {
        return null == freezeCol ? 0 : freezeCol.getFreezeNum();
    }

}
