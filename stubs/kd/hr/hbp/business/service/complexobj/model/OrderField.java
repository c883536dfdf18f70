/*
 * Stand-in of the HR query layer's order field: a column of a query's order, with its data type
 * and direction. The last constructor flag is the caller's and is not read here.
 */
package kd.hr.hbp.business.service.complexobj.model;

import java.io.Serializable;

import kd.hr.hbp.common.model.complexobj.DataTypeEnum;

public class OrderField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String alias;

    private final String name;

    private final DataTypeEnum dataType;

    private final String order;

    public OrderField(String alias, String name, DataTypeEnum dataType, String order, boolean flag) {
        this.alias = alias;
        this.name = name;
        this.dataType = dataType;
        this.order = order;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public DataTypeEnum getDataType() {
        return dataType;
    }

    public String getOrder() {
        return order;
    }
}
