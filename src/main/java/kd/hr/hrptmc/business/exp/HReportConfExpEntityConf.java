/*
 * One node of a config export tree: an entity with the fields it exports, the field that links it
 * to its parent (relField; null for a root), default values set on import, the fields referring to
 * other data, and its one-to-one and one-to-many child entities.
 */
package kd.hr.hrptmc.business.exp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.hr.hrptmc.common.model.exp.RptRefComplexPropBo;

public class HReportConfExpEntityConf {

    private String entityNumber;

    private String entityDesc;

    private String relField;

    private List<String> fieldList = new ArrayList<>();

    private List<HReportConfExpEntityConf> one2OneConfList = new ArrayList<>();

    private List<HReportConfExpEntityConf> one2ManyConfList = new ArrayList<>();

    private final Map<String, String> defValMap = new LinkedHashMap<>();

    /** The field holding the analysis object's id. */
    private String anObjPkField;

    private final List<RptRefComplexPropBo> refComplexPropList = new ArrayList<>();

    /** The field of this entity holding the child's key, when the child is linked the other way round. */
    private String foreignKey;

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityDesc() {
        return entityDesc;
    }

    public void setEntityDesc(String entityDesc) {
        this.entityDesc = entityDesc;
    }

    public String getRelField() {
        return relField;
    }

    public void setRelField(String relField) {
        this.relField = relField;
    }

    public List<String> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<String> fieldList) {
        this.fieldList = fieldList;
    }

    public List<HReportConfExpEntityConf> getOne2OneConfList() {
        return one2OneConfList;
    }

    public void setOne2OneConfList(List<HReportConfExpEntityConf> one2OneConfList) {
        this.one2OneConfList = one2OneConfList;
    }

    public List<HReportConfExpEntityConf> getOne2ManyConfList() {
        return one2ManyConfList;
    }

    public void setOne2ManyConfList(List<HReportConfExpEntityConf> one2ManyConfList) {
        this.one2ManyConfList = one2ManyConfList;
    }

    public Map<String, String> getDefValMap() {
        return defValMap;
    }

    public void addDefVal(String field, String value) {
        defValMap.put(field, value);
    }

    public String getAnObjPkField() {
        return anObjPkField;
    }

    public void setAnObjPkField(String anObjPkField) {
        this.anObjPkField = anObjPkField;
    }

    public List<RptRefComplexPropBo> getRefComplexPropList() {
        return refComplexPropList;
    }

    public void addRefComplexProp(RptRefComplexPropBo refComplexProp) {
        refComplexPropList.add(refComplexProp);
    }

    public String getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }
}
