/*
 * The single-node calculator of a detail report: as the summary calculator, except that rows are
 * not grouped; each data row is a report row and each index column holds the row's own value.
 */
package kd.hr.hrptmc.business.repcalculate.algo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

public class DetailCalculateAlgo extends CalculateAlgo {

    public DetailCalculateAlgo(HRComplexObjContext complexObjContext, ReportCalculateInfo calculateInfo) {
        super(complexObjContext, calculateInfo);
    }

    @Override
    protected DataSet arrange(DataSet source, Map<String, String> columns, List<ReportField> indexes) {
        Map<String, String> result = new LinkedHashMap<>(columns);
        indexes.forEach(index -> result.put(indexColumn(index), index.getFieldAlias()));
        return project(source, result);
    }
}
