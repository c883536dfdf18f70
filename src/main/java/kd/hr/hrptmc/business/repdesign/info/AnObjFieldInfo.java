/*
 * Describes one field offered in report design: its unique id, owning entity number, localized
 * name, flattened alias and full path, and its control and value types. It also records the field
 * source, real table field number, base data number, and flags for virtual entity and calculated
 * fields. Apart from plain accessors, only two methods hold logic. One resolves the effective
 * value type, preferring the source type. The other decides base data status through
 * ReportCommonUtils, using the base data number first and the entity number as a fallback.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 报表设计字段信息对象
 */
public class AnObjFieldInfo implements Serializable {

    private static final long serialVersionUID = -7548952467475295380L;

    /**
     * 字段唯一ID
     */
    private String fieldId;

    /**
     * 关联实体编码
     */
    private String entityNumber;

    /**
     * 字段名称
     */
    private LocaleString fieldName;

    /**
     * 字段别名，取平放字段的值的别名
     */
    private String fieldAlias;

    /**
     * 字段的全路径字段
     */
    private String fieldPath;

    /**
     * 控件类型
     */
    private String controlType;

    /**
     * 字段数据类型，取值时 sourceValueType 为空则取 valueType
     */
    private String valueType;

    /**
     * 源字段数据类型
     */
    private String sourceValueType;

    /**
     * 字段来源
     */
    private String fieldSrc;

    /**
     * 实数据表字段编码
     */
    private String fieldNumber;

    /**
     * 基础资料编码
     */
    private String baseDataNum;

    /**
     * 字段是否是虚拟实体中的字段，默认为false
     */
    protected boolean virtualEntityField = false;

    /**
     * 是否是计算字段
     */
    private boolean calculateField = false;


    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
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

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    /**
     * Resolves the effective type: sourceValueType when it has any non-whitespace character,
     * otherwise valueType. For example, sourceValueType " " with valueType "string" returns
     * "string". So this getter can return something other than the value last passed to
     * setValueType.
     */
    public String getValueType() {
        return StringUtils.isNoneBlank(this.sourceValueType) ? sourceValueType : valueType;
    }

    /**
     * Sets only the fallback type; it has no effect on getValueType while a non-blank
     * sourceValueType is present.
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getSourceValueType() {
        return sourceValueType;
    }

    /**
     * A non-blank value here makes getValueType ignore valueType; a blank or null value brings the
     * fallback back.
     */
    public void setSourceValueType(String sourceValueType) {
        this.sourceValueType = sourceValueType;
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

    public String getFieldNumber() {
        return fieldNumber;
    }

    public void setFieldNumber(String fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }

    public boolean getVirtualEntityField() {
        return virtualEntityField;
    }

    public void setVirtualEntityField(boolean virtualEntityField) {
        this.virtualEntityField = virtualEntityField;
    }

    public boolean isCalculateField() {
        return calculateField;
    }

    public void setCalculateField(boolean calculateField) {
        this.calculateField = calculateField;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * @return 是否为基础资料字段，优先按 baseDataNum 判断，其次按 entityNumber
     */
    public boolean _isBaseData() {

        // baseDataNum takes priority even when entityNumber is also set. Both branches pass
        // fieldPath as the second argument, and with neither number set the result is false
        // without calling ReportCommonUtils.
        if (StringUtils.isNotEmpty(this.baseDataNum)) {

            return ReportCommonUtils.isBaseData(this.baseDataNum, this.fieldPath);

        } else if (StringUtils.isNotEmpty(this.entityNumber)) {

            return ReportCommonUtils.isBaseData(this.entityNumber, this.fieldPath);
        } else {

            return false;
        }
    }

    /**
     * Prints the raw valueType field, not the resolved value from getValueType, alongside
     * sourceValueType.
     */
    @Override
    public String toString() {
        return "AnObjFieldInfo{" +
                "fieldId='" + fieldId + '\'' +
                ", fieldName=" + fieldName +
                ", fieldAlias='" + fieldAlias + '\'' +
                ", fieldPath='" + fieldPath + '\'' +
                ", controlType='" + controlType + '\'' +
                ", valueType='" + valueType + '\'' +
                ", sourceValueType='" + sourceValueType + '\'' +
                ", fieldSrc='" + fieldSrc + '\'' +
                ", fieldNumber='" + fieldNumber + '\'' +
                ", entityNumber='" + entityNumber + '\'' +
                ", baseDataNum='" + baseDataNum + '\'' +
                ", virtualEntityField=" + virtualEntityField +
                ", calculateField=" + calculateField +
                '}';
    }
}
