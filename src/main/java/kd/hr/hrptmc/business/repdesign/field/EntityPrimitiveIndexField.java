/*
 * An index read from an entity property and aggregated with its function (sum, count, avg, max, min).
 */
package kd.hr.hrptmc.business.repdesign.field;

public class EntityPrimitiveIndexField extends EntityPropField {

    private static final long serialVersionUID = 1L;

    private String calcFunction;

    public String getCalcFunction() {
        return calcFunction;
    }

    public void setCalcFunction(String calcFunction) {
        this.calcFunction = calcFunction;
    }
}
