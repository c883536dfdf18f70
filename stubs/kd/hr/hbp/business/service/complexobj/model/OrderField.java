/*
 * Stand-in of the HR query layer's order field: a field (name, alias, value type) to sort the
 * query rows by, its direction, and whether the query plan adds it itself.
 */
package kd.hr.hbp.business.service.complexobj.model;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class OrderField {

    private final String name;
    private final String alias;
    private final DataTypeEnum dataType;
    private final String sortType;
    private final boolean preset;

    public OrderField(String name, String alias, DataTypeEnum dataType, String sortType, boolean preset) {
        this.name = name;
        this.alias = alias;
        this.dataType = dataType;
        this.sortType = sortType;
        this.preset = preset;
    }

    public String getAlias() {
        return alias;
    }
}
