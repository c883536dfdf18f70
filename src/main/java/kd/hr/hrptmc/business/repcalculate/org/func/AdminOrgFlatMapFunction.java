/*
 * Splits each row up to the orgs of its struct long number that are in the summary's org map: the
 * row itself and a copy for each such ancestor, carrying the ancestor's id, long number and, in
 * the columns of the report's org fields, its number or name. Rows without a long number pass as
 * they are. Merging the copies per org then gives each org the figures of its sub-orgs.
 */
package kd.hr.hrptmc.business.repcalculate.org.func;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.Collector;
import kd.bos.algo.FlatMapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.field.ReportField;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

public class AdminOrgFlatMapFunction extends FlatMapFunction {

    private final AdminOrgSummaryInfo adminOrgSummaryInfo;

    private final RowMeta rowMeta;

    private final int orgIdIndex;

    private final int longNumberIndex;

    /** Column index of each org field to the kind of org value it shows ("number", "name"). */
    private final Map<Integer, String> showFieldIndexMap = new LinkedHashMap<>();

    public AdminOrgFlatMapFunction(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta, ReportCalculateInfo calculateInfo) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.rowMeta = rowMeta;
        this.orgIdIndex = AdminOrgLongNumberMapFunction.orgIdIndex(adminOrgSummaryInfo, rowMeta);
        this.longNumberIndex = rowMeta.getFieldIndex(AdminOrgLongNumberMapFunction.longNumberField(rowMeta.getField(orgIdIndex).getName()));
        String prefix = adminOrgSummaryInfo.getAdminOrgFieldPrefix() + ".";
        for (ReportField field : calculateInfo.getRowFieldList()) {
            int index = rowMeta.getFieldIndex(field.getUniqueKey(), false);
            if (index < 0) {
                index = rowMeta.getFieldIndex(AlgoXFieldInfo.replaceAlgoxAlias(field.getUniqueKey()), false);
            }
            if (index >= 0 && field.getFieldAlias().startsWith(prefix)) {
                showFieldIndexMap.put(index, field.getFieldAlias().substring(prefix.length()));
            }
        }
    }

    @Override
    public void flatMap(Row row, Collector collector) {
        Object[] values = new Object[rowMeta.getFieldCount()];
        for (int index = 0; index < values.length; index++) {
            values[index] = row.get(index);
        }
        String longNumber = (String) values[longNumberIndex];
        if (longNumber == null) {
            collector.collect(values);
            return;
        }
        for (String orgId : longNumber.split("!")) {
            AdminOrg org = adminOrgSummaryInfo.getAdminOrgIdMap().get(Long.valueOf(orgId));
            if (org != null) {
                Object[] copy = values.clone();
                copy[orgIdIndex] = org.getOrgId();
                copy[longNumberIndex] = org.getStructLongNumber();
                showFieldIndexMap.forEach((index, showField) -> copy[index] = org.getShowValue(showField));
                collector.collect(copy);
            }
        }
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
