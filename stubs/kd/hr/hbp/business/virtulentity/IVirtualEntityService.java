/*
 * Stand-in of the HR layer's virtual-entity service: what the virtual-entity framework asks of a
 * service that supplies the rows of a virtual entity.
 */
package kd.hr.hbp.business.virtulentity;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.business.service.complexobj.model.OrderField;
import kd.hr.hbp.common.model.virtulentity.SummaryQueryResultInfo;
import kd.hr.hbp.common.model.virtulentity.TotalRowValueInfo;
import kd.hr.hbp.common.model.virtulentity.VirtualEntityQueryParamInfo;
import kd.hr.hbp.common.model.virtulentity.dimvalue.DimensionValueInfo;

public interface IVirtualEntityService {

    VirtualConfigInfo getVirtualConfig();

    DataSet getDetailReportData(VirtualEntityQueryParamInfo queryParamInfo);

    SummaryQueryResultInfo getSummaryReportData(VirtualEntityQueryParamInfo queryParamInfo);

    List<List<DimensionValueInfo>> getSummaryReportColumnDimensionData(VirtualEntityQueryParamInfo queryParamInfo);

    TotalRowValueInfo getTotalRow(VirtualEntityQueryParamInfo queryParamInfo);

    Long getTotalCount(VirtualEntityQueryParamInfo queryParamInfo);

    List<OrderField> getOrderFields();

    /** Fields the service adds beyond the virtual entity's own metadata: by default none. */
    default DynamicObjectCollection getAllVirtualFieldCollection() {
        return new DynamicObjectCollection();
    }
}
