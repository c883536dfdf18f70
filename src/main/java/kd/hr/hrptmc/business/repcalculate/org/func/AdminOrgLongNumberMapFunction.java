/*
 * Adds to each row the struct long number of its org (from the summary's org map; null for an
 * org outside it), as a column named after the org id column plus "_longnumber". The org id
 * column is found under its report name or its AlgoX name.
 */
package kd.hr.hrptmc.business.repcalculate.org.func;

import java.util.Arrays;

import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repcalculate.org.model.AdminOrg;
import kd.hr.hrptmc.business.repdesign.info.AdminOrgSummaryInfo;

public class AdminOrgLongNumberMapFunction extends MapFunction {

    private final AdminOrgSummaryInfo adminOrgSummaryInfo;

    private final int orgIdIndex;

    private final RowMeta resultRowMeta;

    public AdminOrgLongNumberMapFunction(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta) {
        this.adminOrgSummaryInfo = adminOrgSummaryInfo;
        this.orgIdIndex = orgIdIndex(adminOrgSummaryInfo, rowMeta);
        Field[] fields = Arrays.copyOf(rowMeta.getFields(), rowMeta.getFieldCount() + 1);
        fields[fields.length - 1] = new Field(longNumberField(rowMeta.getField(orgIdIndex).getName()), DataType.StringType);
        this.resultRowMeta = new RowMeta(fields);
    }

    static int orgIdIndex(AdminOrgSummaryInfo adminOrgSummaryInfo, RowMeta rowMeta) {
        int index = rowMeta.getFieldIndex(adminOrgSummaryInfo.getAdminOrgSelectField(), false);
        return index >= 0 ? index : rowMeta.getFieldIndex(AlgoXFieldInfo.replaceAlgoxAlias(adminOrgSummaryInfo.getAdminOrgSelectField()));
    }

    static String longNumberField(String orgIdField) {
        return orgIdField + "_longnumber";
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = new Object[resultRowMeta.getFieldCount()];
        for (int index = 0; index < values.length - 1; index++) {
            values[index] = row.get(index);
        }
        AdminOrg org = adminOrgSummaryInfo.getAdminOrgIdMap().get(row.getLong(orgIdIndex));
        values[values.length - 1] = org == null ? null : org.getStructLongNumber();
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return resultRowMeta;
    }
}
