/*
 * A stored field of an exported entity whose value refers to other data, so that export and import
 * must convert it: refField is the field giving the referenced entity (empty when fixed),
 * storeField the field or fields holding the value ("a,b", or "entry.field"). The mark methods
 * say what kind of value it holds.
 */
package kd.hr.hrptmc.common.model.exp;

import java.util.LinkedHashMap;
import java.util.Map;

public class RptRefComplexPropBo {

    public static final String CONDITION_STYLE = "conditionstyle";
    public static final String CONDITION = "condition";
    public static final String CUSTOM_SORT = "customsort";
    public static final String EXPR = "expr";
    public static final String ONE_TO_ENTITY = "onetoentity";
    public static final String ENTRY_FIELD = "entryfield";
    public static final String JOIN_CONDITION = "joincondition";

    private final String refField;

    private final String storeField;

    private String markType;

    private String entryName;

    private String entityNumber;

    private boolean storeFieldIsPk;

    private final Map<String, String> specialQFilterMap = new LinkedHashMap<>();

    public RptRefComplexPropBo(String refField, String storeField) {
        this.refField = refField;
        this.storeField = storeField;
    }

    public void markConditionStyle() {
        markType = CONDITION_STYLE;
    }

    public void markCondition() {
        markType = CONDITION;
    }

    public void markCustomSort() {
        markType = CUSTOM_SORT;
    }

    public void markExpr() {
        markType = EXPR;
    }

    public void markOneToEntity() {
        markType = ONE_TO_ENTITY;
    }

    /** The store field lies in that entry. */
    public void markEntryField(String entryName) {
        markType = ENTRY_FIELD;
        this.entryName = entryName;
    }

    /** The store field lies in that entry of join conditions. */
    public void markJoinCondition(String entryName) {
        markType = JOIN_CONDITION;
        this.entryName = entryName;
    }

    /** Only rows whose field holds that value refer to other data. */
    public void addSpecialQFilter(String field, String value) {
        specialQFilterMap.put(field, value);
    }

    public String getRefField() {
        return refField;
    }

    public String getStoreField() {
        return storeField;
    }

    public String getMarkType() {
        return markType;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public boolean isStoreFieldIsPk() {
        return storeFieldIsPk;
    }

    public void setStoreFieldIsPk(boolean storeFieldIsPk) {
        this.storeFieldIsPk = storeFieldIsPk;
    }

    public Map<String, String> getSpecialQFilterMap() {
        return specialQFilterMap;
    }
}
