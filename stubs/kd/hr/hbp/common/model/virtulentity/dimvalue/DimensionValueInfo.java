/*
 * Stand-in of the HR layer's dimension value: one column-dimension value, by id and shown name.
 */
package kd.hr.hbp.common.model.virtulentity.dimvalue;

public class DimensionValueInfo {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
