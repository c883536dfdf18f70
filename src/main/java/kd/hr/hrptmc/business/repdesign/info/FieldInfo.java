/*
 * Holds the serializable description of one report field: its identity, source entity and path,
 * role as dimension or measure, query and parameter typing, sorting, formatting, display and chart
 * options, and nested selected name fields. Most members are plain accessors, but a few getters
 * derive their result instead of returning the stored value. The value type prefers the source
 * value type, and alignment and parameter type fall back to defaults taken from the field type,
 * control type or value type. The base-data helpers combine baseDataNum, entityNumber, fieldPath
 * and the complex type through ReportCommonUtils. These derivations read several fields at call
 * time, so their results follow whatever was last set, and no setter order is required.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hrptmc.business.repdesign.enums.ControlType2ParamType;
import kd.hr.hrptmc.business.repdesign.enums.ValueType2ParamType;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

/**
 * 报表字段信息
 */
public class FieldInfo implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes previously serialized instances
     * fail to deserialize into this class.
     */
    private static final long serialVersionUID = 1337332101538490330L;

    /**
     * 列id,和前端约定：度量，检索项不同， 维度相同
     */
    private String fieldId;

    private String rowFieldId;

    /**
     * 字段名称
     */
    private LocaleString name;
    /**
     * Kept separately from name; no getter here falls back from one to the other, so each must be
     * set on its own.
     */
    private LocaleString displayName;

    /**
     * 所属实体编码
     */
    private String entityNumber;

    /**
     * Base data entity number; when set it takes precedence over entityNumber in getBaseData and
     * _getBaseDataNumber.
     */
    private String baseDataNum;

    /**
     * 字段编码
     */
    private String number;

    /**
     * 字段别名
     */
    private String numberAlias;

    /**
     * 字段路径
     * <p>
     * company.number
     */
    private String fieldPath;

    /**
     * 1：维度，2：度量
     */
    private String type;

    /**
     * 检索项类型(就是作为查询条件)
     * 0：无，1：值范围，2：文本匹配
     */
    private String idxType = "0";

    /**
     * 参数类型，未设置时按控件类型或值类型推导
     */
    private String paramType;

    /**
     * 是否参与分组
     */
    private boolean groupField;

    /**
     * 对应分组字段id
     */
    private String groupFieldId;

    /**
     * 计算字段
     */
    private String calculateField;

    /**
     * see ValueTypeEnum, 字段的值类型，快算后可能变为分组字段的值类型
     */
    private String valueType;

    /**
     * see ValueTypeEnum, 源数据的值类型
     */
    private String sourceValueType;

    /**
     * 复杂类型
     * 1、值类型 2、基础资料 3、单据 4、多币别 5、多语言
     */
    private String complexType;

    /**
     * 控件类型
     * 不同场景控件类型含义类型可能不同，例如：列表单据可能不一样，需要转一下
     */
    private String controlType;
    /**
     * 部分字段汇总算法
     * 图表取默认算法也用这个
     */
    private String algorithm;
    /**
     * 排序 0，降序，1升序
     */
    private String sort;

    /**
     * 自定义排序
     */
    private CustomSortInfo customSort;

    /**
     * 字段排序(后端计算排序状态)
     */
    private FieldSortInfo fieldSortInfo;

    /**
     * 0：字段， 1：参数
     */
    private String fieldSrc = "0";

    /**
     * 数据格式
     */
    private DataFormatInfo dataFormat;

    /**
     * 显示方式 tile 平铺, drilling 钻取， drilling_init 钻取并展开
     */
    private String displayMode = "tile";

    /**
     * 指标日期【取数版本日期】 createdate curdate
     */
    private String orgVersionDate = "curdate";

    /**
     * 组织版本字段是否启用钻取 boolean
     */
    private boolean orgDrilling = false;

    /**
     * 组织版本字段启用钻取后，是否显示停用的维度 boolean
     */
    private boolean showDisable = false;

    /**
     * 多行维度是否合并相同行
     */
    private boolean mergeRef = false;

    /**
     * 明细报表：是否显示空列
     */
    private boolean showEmptyCol = false;

    /**
     * 是否索引号 只支持部分字段
     */
    private boolean pivotIndex = false;


    /**
     * 字段样式
     */
    private List<ReportStyleMapInfo> styleMaps;

    /**
     * 对齐方式，未设置时度量右对齐、维度左对齐
     */
    private String align;

    /**
     * 汇总字符
     */
    private String summaryChar;

    /**
     * 选中的名称字段，List<FieldInfo>
     */
    private List<FieldInfo> fields;

    /**
     * 日期是否拆分
     */
    private boolean splitDateSub;

    /**
     * 部分统计字段是否启用了vp,实现环比等业务逻辑。
     */
    private boolean vp;

    /**
     * 排名（TopN）设置
     */
    private TopNInfo tn;

    /**
     * 环形图是否隐藏当前维度
     */
    private boolean hCol = false;

    private boolean baseData;

    /**
     * The no-argument constructor leaves the initializer defaults in place: idxType "0", fieldSrc
     * "0", displayMode "tile", orgVersionDate "curdate" and every boolean flag false.
     */
    public FieldInfo() {
        super();
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldSrc() {
        return fieldSrc;
    }

    public void setFieldSrc(String fieldSrc) {
        this.fieldSrc = fieldSrc;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberAlias() {
        return numberAlias;
    }

    public void setNumberAlias(String numberAlias) {
        this.numberAlias = numberAlias;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns sourceValueType whenever it is not blank, and only otherwise the stored valueType,
     * so after setValueType the getter can still return a different value; for example valueType
     * "A" with sourceValueType "B" yields "B".
     */
    public String getValueType() {
        return StringUtils.isNotBlank(this.sourceValueType) ? this.sourceValueType : this.valueType;
    }

    /**
     * Writes only valueType; getParamType reads this raw field directly rather than getValueType,
     * so sourceValueType never influences the derived parameter type.
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getSourceValueType() {
        return sourceValueType;
    }

    public void setSourceValueType(String sourceValueType) {
        this.sourceValueType = sourceValueType;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public boolean getMergeRef() {
        return mergeRef;
    }

    public void setMergeRef(boolean mergeRef) {
        this.mergeRef = mergeRef;
    }

    public DataFormatInfo getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(DataFormatInfo dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public String getOrgVersionDate() {
        return orgVersionDate;
    }

    public void setOrgVersionDate(String orgVersionDate) {
        this.orgVersionDate = orgVersionDate;
    }

    public String getRowFieldId() {
        return rowFieldId;
    }

    public void setRowFieldId(String rowFieldId) {
        this.rowFieldId = rowFieldId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }


    public CustomSortInfo getCustomSort() {
        return customSort;
    }

    public void setCustomSort(CustomSortInfo customSort) {
        this.customSort = customSort;
    }

    public FieldSortInfo getFieldSortInfo() {
        return fieldSortInfo;
    }

    public void setFieldSortInfo(FieldSortInfo fieldSortInfo) {
        this.fieldSortInfo = fieldSortInfo;
    }

    public boolean getShowEmptyCol() {
        return showEmptyCol;
    }

    public void setShowEmptyCol(boolean showEmptyCol) {
        this.showEmptyCol = showEmptyCol;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public boolean getPivotIndex() {
        return pivotIndex;
    }

    public void setPivotIndex(boolean pivotIndex) {
        this.pivotIndex = pivotIndex;
    }

    public String getIdxType() {
        return idxType;
    }

    public void setIdxType(String idxType) {
        this.idxType = idxType;
    }

    public List<ReportStyleMapInfo> getStyleMaps() {
        return styleMaps;
    }

    public void setStyleMaps(List<ReportStyleMapInfo> styleMaps) {
        this.styleMaps = styleMaps;
    }

    /**
     * Derives a default only when align is empty: type "2" gives "right", type "1" gives "left",
     * and any other type returns the stored empty or null value unchanged. A non-empty align
     * always wins, e.g. type "2" with align "center" returns "center".
     */
    public String getAlign() {
        if (StringUtils.isEmpty(align)) {
            if ("2".equals(type)) {
                return "right";
            } else if ("1".equals(type)) {
                return "left";
            }
        }
        return align;
    }

    /**
     * Setting null or an empty string brings back the type-based default on the next getAlign
     * call.
     */
    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * Resolves in a fixed order: a non-empty paramType first, then the mapping from controlType
     * together with complexType, and only when controlType is empty the mapping from the raw
     * valueType field. If all three are empty it returns the stored empty or null paramType. For
     * example, paramType null with both controlType and valueType set uses the control type
     * mapping and ignores valueType.
     */
    public String getParamType() {
        if (StringUtils.isEmpty(paramType) && StringUtils.isNotEmpty(controlType)) {
            return ControlType2ParamType.getParamType(controlType, complexType).getType();
        } else {
            if (StringUtils.isEmpty(paramType) && StringUtils.isNotEmpty(valueType)) {
                return ValueType2ParamType.getParamType(valueType).getType();
            }
        }
        return paramType;
    }

    /**
     * The derived value is never written back, so it is recomputed on each call and reflects later
     * changes to controlType, complexType or valueType.
     */
    public void setParamType(String paramType) {
        this.paramType = paramType;
    }

    /**
     * True only when complexType equals the admin org, base data or history base data value and
     * fieldPath ends with ".id"; e.g. a base data field with path "company.id" is true, but
     * "company.number" is false. fieldPath is read only after the complex type matches, so it must
     * be non-null for those complex types.
     */
    public boolean _isBaseDataId() {
        return (FieldComplexType.ADMIN_ORG.getValue().equals(getComplexType())
                || FieldComplexType.BASE_DATA.getValue().equals(getComplexType())
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(getComplexType())
        ) && fieldPath.endsWith(".id");
    }

    /**
     * Delegates to getBaseData with no extra logic.
     */
    public boolean _isBaseData() {
        return this.getBaseData();
    }

    /**
     * Checks baseDataNum first, then entityNumber, passing the chosen number with fieldPath to
     * ReportCommonUtils.isBaseData. entityNumber is consulted only when baseDataNum is empty, and
     * false is returned when both are empty.
     */
    public boolean getBaseData() {
        if (StringUtils.isNotEmpty(baseDataNum)) {
            return ReportCommonUtils.isBaseData(baseDataNum, fieldPath);
        } else if (StringUtils.isNotEmpty(entityNumber)) {
            return ReportCommonUtils.isBaseData(entityNumber, fieldPath);
        }

        return false;
    }

    /**
     * Chooses the entity number used for base-data lookups: a non-empty baseDataNum is returned as
     * is; otherwise entityNumber is returned only if getBaseData confirms it as base data;
     * otherwise the empty or null baseDataNum comes back. For example, an empty baseDataNum with
     * entityNumber set and isBaseData true gives entityNumber.
     */
    public String _getBaseDataNumber() {
        if (StringUtils.isNotEmpty(baseDataNum)) {
            return baseDataNum;
        } else if (this.getBaseData()) {
            return entityNumber;
        }

        return baseDataNum;
    }

    /**
     * Builds an id via ReportCommonUtils.getFieldId from the number chosen by _getBaseDataNumber
     * and numberAlias, and returns the empty string when the field is not base data. With
     * baseDataNum empty, getBaseData runs twice per call, once here and once inside
     * _getBaseDataNumber.
     */
    public String _getBaseDataId() {
        if (this.getBaseData()) {
            return ReportCommonUtils.getFieldId(this._getBaseDataNumber(), this.numberAlias);
        }
        return "";
    }

    public String getSummaryChar() {
        return summaryChar;
    }

    public void setSummaryChar(String summaryChar) {
        this.summaryChar = summaryChar;
    }

    public List<FieldInfo> getFields() {
        return fields;
    }

    /**
     * Stores the given list by reference, so later addField calls append to the caller's list,
     * which must therefore support add.
     */
    public void setFields(List<FieldInfo> fields) {
        this.fields = fields;
    }

    /**
     * Creates an ArrayList on first use, so callers need not initialize fields; the added element
     * is not checked for null or duplicates.
     */
    public void addField(FieldInfo fieldInfo) {
        if (null == fields) {
            fields = new ArrayList<>();
        }
        fields.add(fieldInfo);
    }

    public boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    public String getGroupFieldId() {
        return groupFieldId;
    }

    public void setGroupFieldId(String groupFieldId) {
        this.groupFieldId = groupFieldId;
    }

    public String getCalculateField() {
        return calculateField;
    }

    public void setCalculateField(String calculateField) {
        this.calculateField = calculateField;
    }

    public boolean getSplitDateSub() {
        return splitDateSub;
    }

    public void setSplitDateSub(boolean splitDateSub) {
        this.splitDateSub = splitDateSub;
    }

    public boolean getVp() {
        return this.vp;
    }

    public void setVp(boolean vp) {
        this.vp = vp;
    }

    public TopNInfo getTn() {
        return tn;
    }

    public void setTn(TopNInfo tn) {
        this.tn = tn;
    }

    public boolean ishCol() {
        return this.hCol;
    }

    public void sethCol(boolean hCol) {
        this.hCol = hCol;
    }

    public boolean getOrgDrilling() {
        return orgDrilling;
    }

    public void setOrgDrilling(boolean orgDrilling) {
        this.orgDrilling = orgDrilling;
    }

    public boolean getShowDisable() {
        return showDisable;
    }

    public void setShowDisable(boolean showDisable) {
        this.showDisable = showDisable;
    }

    /**
     * Prints raw field values rather than derived getter results, so align, paramType and
     * valueType appear as stored, and nested fields print recursively through their own toString.
     */
    @Override
    public String toString() {
        return "FieldInfo{" +
                "fieldId='" + fieldId + '\'' +
                ", rowFieldId='" + rowFieldId + '\'' +
                ", name=" + name +
                ", displayName=" + displayName +
                ", entityNumber='" + entityNumber + '\'' +
                ", baseDataNum='" + baseDataNum + '\'' +
                ", number='" + number + '\'' +
                ", numberAlias='" + numberAlias + '\'' +
                ", fieldPath='" + fieldPath + '\'' +
                ", type='" + type + '\'' +
                ", idxType='" + idxType + '\'' +
                ", paramType='" + paramType + '\'' +
                ", groupField=" + groupField +
                ", groupFieldId='" + groupFieldId + '\'' +
                ", calculateField='" + calculateField + '\'' +
                ", valueType='" + valueType + '\'' +
                ", sourceValueType='" + sourceValueType + '\'' +
                ", complexType='" + complexType + '\'' +
                ", controlType='" + controlType + '\'' +
                ", algorithm='" + algorithm + '\'' +
                ", sort='" + sort + '\'' +
                ", customSort=" + customSort +
                ", fieldSortInfo=" + fieldSortInfo +
                ", fieldSrc='" + fieldSrc + '\'' +
                ", dataFormat=" + dataFormat +
                ", displayMode='" + displayMode + '\'' +
                ", orgVersionDate='" + orgVersionDate + '\'' +
                ", orgDrilling=" + orgDrilling +
                ", showDisable=" + showDisable +
                ", mergeRef=" + mergeRef +
                ", showEmptyCol=" + showEmptyCol +
                ", pivotIndex=" + pivotIndex +
                ", styleMaps=" + styleMaps +
                ", align='" + align + '\'' +
                ", summaryChar='" + summaryChar + '\'' +
                ", fields=" + fields +
                ", splitDateSub=" + splitDateSub +
                ", vp=" + vp +
                ", tn=" + tn +
                ", hCol=" + hCol +
                '}';
    }

}
