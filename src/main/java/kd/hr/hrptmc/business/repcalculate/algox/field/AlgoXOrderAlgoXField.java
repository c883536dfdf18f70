/*
 * A sort key of an AlgoX job: a report field ordered as an order field of the query plan says,
 * in the place of the field's sort sequence. The job orders "asc" or "desc"; a custom order has
 * no value list here and is taken ascending.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hrptmc.business.repdesign.enums.SortEnum;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

public class AlgoXOrderAlgoXField extends AlgoXField {

    private static final long serialVersionUID = 1L;

    private final Integer orderSeq;

    private final String order;

    private boolean dependSortField;

    public AlgoXOrderAlgoXField(OrderField orderField, ReportField reportField, boolean custom) {
        super(reportField, null);
        this.orderSeq = reportField.getSortSeq();
        this.order = !custom && SortEnum.DESC.getValue().equalsIgnoreCase(orderField.getOrder()) ? SortEnum.DESC.getValue()
                : SortEnum.ASC.getValue();
    }

    public Integer getOrderSeq() {
        return orderSeq;
    }

    public String getOrder() {
        return order;
    }

    public void setDependSortField(boolean dependSortField) {
        this.dependSortField = dependSortField;
    }
}
