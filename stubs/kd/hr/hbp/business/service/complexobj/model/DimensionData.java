/*
 * Stand-in of the HR query layer's dimension value of one row: the id it is known by (a base-data
 * id for references), the value shown, and the value of the field it is ordered by.
 */
package kd.hr.hbp.business.service.complexobj.model;

public class DimensionData {

    private final String id;

    private final Object value;

    private final Object referToOrderValue;

    public DimensionData(String id, Object value, Object referToOrderValue) {
        this.id = id;
        this.value = value;
        this.referToOrderValue = referToOrderValue;
    }

    public String getId() {
        return id;
    }

    public Object getValue() {
        return value;
    }

    public Object getReferToOrderValue() {
        return referToOrderValue;
    }
}
