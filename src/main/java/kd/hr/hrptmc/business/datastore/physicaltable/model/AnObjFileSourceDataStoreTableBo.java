package kd.hr.hrptmc.business.datastore.physicaltable.model;

/**
 * The physical table that holds the rows of a file-sourced analysis object; its columns are the
 * numbers of the virtual entity's fields.
 */
public class AnObjFileSourceDataStoreTableBo {

    private String tableName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }
}
