/*
 * The field sort of a report field: sort by another field's values (number), in a direction.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class FieldSortInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;

    private String sort;

    private String fieldType;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }
}
