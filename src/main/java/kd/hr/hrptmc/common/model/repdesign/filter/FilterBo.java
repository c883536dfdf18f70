/*
 * One filter of a report (an hrptmc_filter row as the design and the query see it): the field it
 * filters (an analysis-object field or group field) and the row's settings: kind (FilterType value),
 * display alias, scopes, defaults, date groups and the boolean texts.
 */
package kd.hr.hrptmc.common.model.repdesign.filter;

import java.io.Serializable;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Each field has its own setter and nothing here checks one against another, so a FilterBo can
 * hold a filterType that disagrees with its complexType, or date settings on a text filter.
 * Keeping them consistent rests with the code that fills it.
 */
public class FilterBo implements Serializable {

    /**
     * Java loads serialized filters back only while this id stays 1L; with a different id, older
     * serialized filters are rejected with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The flag and groupFieldId have separate setters, so nothing here keeps them in step: a true
     * flag with a null id is accepted, and so is the reverse.
     */
    private boolean groupField;

    private String groupFieldId;

    /**
     * The fields from fieldId to timeZoneInfo carry the query field's settings under the same
     * names QueryFieldBo uses. In QueryFieldBo, complexType decides isBaseDataId, and an empty
     * baseDataNum makes _isBaseData fall back to entityNumber.
     */
    private String fieldId;

    private String fieldAlias;

    private String fieldPath;

    private String fieldNumber;

    private LocaleString fieldName;

    private String entityNumber;

    private String baseDataNum;

    private String valueType;

    private String controlType;

    private String complexType;

    private boolean virtualEntityField;

    private String timeZoneInfo;

    /**
     * The alias is a LocaleString kept apart from fieldName, so a filter can show a label other
     * than its field's name; nothing here falls back to fieldName when it is null.
     */
    private LocaleString filterAlias;

    /**
     * Defaults to 0, so filters whose index was never set all tie at 0.
     */
    private int index;

    /**
     * Held as the text value of a FilterType. FilterType.getFilterTypeByValue maps it back by
     * exact, case-sensitive match, so "date" gives DATE, while "Date" or null gives null.
     */
    private String filterType;

    /**
     * Starts false, so a newly built FilterBo counts as disabled until setEnable(true) is called;
     * mustInput likewise starts false.
     */
    private boolean enable;

    private boolean mustInput;

    private String quickScope;

    private boolean orgLevel;

    private boolean baseDataMul;

    /**
     * Unlike the boolean orgLevel and baseDataMul beside it, this is held as text, and nothing
     * here limits which strings it takes.
     */
    private String containSub;

    private String dateScope;

    private String dateType;

    private boolean groupDate;

    /**
     * This list is null until set, unlike the entry lists of ReportJumpConfigBo, which start
     * empty, so check for null before iterating.
     */
    private List<GroupDateBo> mulGroupDate;

    private String searchMode;

    private String textDefaultValue;

    private String textFilterRange;

    private String dateFilterType;

    private String dateFilterText;

    /**
     * The range ends are stored as text with no parsing or check here. Their format, and whether
     * the start comes before the end, depend on the code that writes them.
     */
    private String filterStartDateStr;

    private String filterEndDateStr;

    private String bdDefaultValue;

    private String bdFilterRange;

    private String opt;

    /**
     * The texts shown for true and false are LocaleString values, one per language, while
     * booleanDefaultValue is a plain String.
     */
    private LocaleString booleanTrueValue;

    private LocaleString booleanFalseValue;

    private String booleanDefaultValue;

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

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldAlias() {
        return fieldAlias;
    }

    public void setFieldAlias(String fieldAlias) {
        this.fieldAlias = fieldAlias;
    }

    public String getFieldPath() {
        return fieldPath;
    }

    public void setFieldPath(String fieldPath) {
        this.fieldPath = fieldPath;
    }

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    /**
     * FilterBo reads this flag through getVirtualEntityField, while QueryFieldBo uses
     * isVirtualEntityField, so copying between the two cannot match accessors by name alone.
     */
    public boolean getVirtualEntityField() {
        return virtualEntityField;
    }

    public void setVirtualEntityField(boolean virtualEntityField) {
        this.virtualEntityField = virtualEntityField;
    }

    public String getTimeZoneInfo() {
        return timeZoneInfo;
    }

    public void setTimeZoneInfo(String timeZoneInfo) {
        this.timeZoneInfo = timeZoneInfo;
    }

    public LocaleString getFilterAlias() {
        return filterAlias;
    }

    public void setFilterAlias(LocaleString filterAlias) {
        this.filterAlias = filterAlias;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean getMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getQuickScope() {
        return quickScope;
    }

    public void setQuickScope(String quickScope) {
        this.quickScope = quickScope;
    }

    public boolean getOrgLevel() {
        return orgLevel;
    }

    public void setOrgLevel(boolean orgLevel) {
        this.orgLevel = orgLevel;
    }

    public boolean getBaseDataMul() {
        return baseDataMul;
    }

    public void setBaseDataMul(boolean baseDataMul) {
        this.baseDataMul = baseDataMul;
    }

    public String getContainSub() {
        return containSub;
    }

    public void setContainSub(String containSub) {
        this.containSub = containSub;
    }

    public String getDateScope() {
        return dateScope;
    }

    public void setDateScope(String dateScope) {
        this.dateScope = dateScope;
    }

    public String getDateType() {
        return dateType;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public boolean getGroupDate() {
        return groupDate;
    }

    public void setGroupDate(boolean groupDate) {
        this.groupDate = groupDate;
    }

    /**
     * May return null; the list returned is the held one, so changes made through it show in this
     * filter.
     */
    public List<GroupDateBo> getMulGroupDate() {
        return mulGroupDate;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to it show
     * here.
     */
    public void setMulGroupDate(List<GroupDateBo> mulGroupDate) {
        this.mulGroupDate = mulGroupDate;
    }

    public String getSearchMode() {
        return searchMode;
    }

    public void setSearchMode(String searchMode) {
        this.searchMode = searchMode;
    }

    public String getTextDefaultValue() {
        return textDefaultValue;
    }

    public void setTextDefaultValue(String textDefaultValue) {
        this.textDefaultValue = textDefaultValue;
    }

    public String getTextFilterRange() {
        return textFilterRange;
    }

    public void setTextFilterRange(String textFilterRange) {
        this.textFilterRange = textFilterRange;
    }

    public String getDateFilterType() {
        return dateFilterType;
    }

    public void setDateFilterType(String dateFilterType) {
        this.dateFilterType = dateFilterType;
    }

    public String getDateFilterText() {
        return dateFilterText;
    }

    public void setDateFilterText(String dateFilterText) {
        this.dateFilterText = dateFilterText;
    }

    public String getFilterStartDateStr() {
        return filterStartDateStr;
    }

    public void setFilterStartDateStr(String filterStartDateStr) {
        this.filterStartDateStr = filterStartDateStr;
    }

    public String getFilterEndDateStr() {
        return filterEndDateStr;
    }

    public void setFilterEndDateStr(String filterEndDateStr) {
        this.filterEndDateStr = filterEndDateStr;
    }

    public String getBdDefaultValue() {
        return bdDefaultValue;
    }

    public void setBdDefaultValue(String bdDefaultValue) {
        this.bdDefaultValue = bdDefaultValue;
    }

    public String getBdFilterRange() {
        return bdFilterRange;
    }

    public void setBdFilterRange(String bdFilterRange) {
        this.bdFilterRange = bdFilterRange;
    }

    public String getOpt() {
        return opt;
    }

    public void setOpt(String opt) {
        this.opt = opt;
    }

    public LocaleString getBooleanTrueValue() {
        return booleanTrueValue;
    }

    public void setBooleanTrueValue(LocaleString booleanTrueValue) {
        this.booleanTrueValue = booleanTrueValue;
    }

    public LocaleString getBooleanFalseValue() {
        return booleanFalseValue;
    }

    public void setBooleanFalseValue(LocaleString booleanFalseValue) {
        this.booleanFalseValue = booleanFalseValue;
    }

    public String getBooleanDefaultValue() {
        return booleanDefaultValue;
    }

    public void setBooleanDefaultValue(String booleanDefaultValue) {
        this.booleanDefaultValue = booleanDefaultValue;
    }
}
