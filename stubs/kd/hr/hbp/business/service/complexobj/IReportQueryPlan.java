/*
 * Stand-in of the HR query layer's report query plan: the order that a query gives its rows.
 */
package kd.hr.hbp.business.service.complexobj;

import java.util.List;

import kd.hr.hbp.business.service.complexobj.model.OrderField;

public interface IReportQueryPlan {

    List<OrderField> getOrderFields();
}
