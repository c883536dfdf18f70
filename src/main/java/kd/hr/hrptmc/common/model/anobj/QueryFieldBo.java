/*
 * A query field of an analysis object (an hrptmc_anobjqueryfield record): its alias, path and
 * number, the entity it belongs to, its base-data entity, complex, control and value types, its
 * name and extra data (enum items, or an org function set by the caller), its time-zone info, and
 * whether it stands for a group field of the analysis object.
 */
package kd.hr.hrptmc.common.model.anobj;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.common.model.complexobj.FieldComplexType;
import kd.hr.hbp.common.model.complexobj.labelandreport.QueryFieldCommonBo;
import kd.hr.hrptmc.common.util.ReportCommonUtils;

public class QueryFieldBo extends QueryFieldCommonBo {

    private static final long serialVersionUID = 1L;

    private String id;

    private String fieldPath;

    private String fieldNumber;

    private String entityNumber;

    private String baseDataNum;

    private String complexType;

    private String controlType;

    private String valueType;

    private LocaleString fieldName;

    private String data;

    private boolean virtualEntityField;

    private String timeZoneInfo;

    private boolean groupField;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getComplexType() {
        return complexType;
    }

    public void setComplexType(String complexType) {
        this.complexType = complexType;
    }

    public String getControlType() {
        return controlType;
    }

    public void setControlType(String controlType) {
        this.controlType = controlType;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public LocaleString getFieldName() {
        return fieldName;
    }

    public void setFieldName(LocaleString fieldName) {
        this.fieldName = fieldName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isVirtualEntityField() {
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

    public boolean getGroupField() {
        return groupField;
    }

    public void setGroupField(boolean groupField) {
        this.groupField = groupField;
    }

    /** A base-data, historic base-data or admin-org field whose path ends in ".id". */
    public boolean isBaseDataId() {
        return (FieldComplexType.ADMIN_ORG.getValue().equals(complexType) || FieldComplexType.BASE_DATA.getValue().equals(complexType)
                || FieldComplexType.HIS_BASE_DATA.getValue().equals(complexType)) && fieldPath.endsWith(".id");
    }

    /** Shows base data: the path ends in the name or number of its base-data entity (or of its own entity). */
    public boolean _isBaseData() {
        return ReportCommonUtils.isBaseData(StringUtils.isNotEmpty(baseDataNum) ? baseDataNum : entityNumber, fieldPath);
    }

    @Override
    public String toString() {
        return getFieldAlias() + "(" + id + ")";
    }
}
