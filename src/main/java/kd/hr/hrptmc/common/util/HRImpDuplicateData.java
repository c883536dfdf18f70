/*
 * The id, number and name of one imported row, kept to find rows repeated in the imported file.
 */
package kd.hr.hrptmc.common.util;

public class HRImpDuplicateData {

    private String id;

    private String number;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
