/*
 * A multi-dimensional report field computed by a formula over other fields. It acts as a dimension
 * (latitude field) or as an index aggregated with its function, as its flags say.
 */
package kd.hr.hrptmc.business.repdesign.field;

import java.util.HashSet;
import java.util.Set;

public class AggregateIndexField extends ReportField {

    private static final long serialVersionUID = 1L;

    private boolean indexField;

    private boolean latitudeField;

    private String calcFunction;

    private String calcFormulaInfo;

    private Set<String> dependentFieldSet = new HashSet<>();

    public boolean isIndexField() {
        return indexField;
    }

    public void setIndexField(boolean indexField) {
        this.indexField = indexField;
    }

    public boolean isLatitudeField() {
        return latitudeField;
    }

    public void setLatitudeField(boolean latitudeField) {
        this.latitudeField = latitudeField;
    }

    public String getCalcFunction() {
        return calcFunction;
    }

    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }

    public String getCalcFormulaInfo() {
        return calcFormulaInfo;
    }

    public void setCalcFormulaInfo(String calcFormulaInfo) {
        this.calcFormulaInfo = calcFormulaInfo;
    }

    public Set<String> getDependentFieldSet() {
        return dependentFieldSet;
    }

    public void setDependentFieldSet(Set<String> dependentFieldSet) {
        this.dependentFieldSet = dependentFieldSet;
    }
}
