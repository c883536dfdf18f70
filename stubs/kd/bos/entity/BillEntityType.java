/*
 * Stand-in of the platform's bill entity type: every entity of the metadata files is one.
 */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    public BillEntityType(String name, String table, String bizAppNumber, String dbRouteKey) {
        super(name, table, bizAppNumber, dbRouteKey);
    }
}
