/*
 * Stand-in of the platform's base-data entity type: an entity marked "basedata" in the metadata
 * files, with the property that holds its display name.
 */
package kd.bos.entity;

public class BasedataEntityType extends BillEntityType {

    private final String nameProperty;

    public BasedataEntityType(String name, String table, String bizAppNumber, String dbRouteKey, String nameProperty) {
        super(name, table, bizAppNumber, dbRouteKey);
        this.nameProperty = nameProperty;
    }

    public String getNameProperty() {
        return nameProperty;
    }
}
