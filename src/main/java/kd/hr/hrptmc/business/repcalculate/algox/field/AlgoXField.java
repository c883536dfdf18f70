/*
 * A report field in an AlgoX job: its unique key, its alias as an AlgoX column name, and its
 * extended alias, the AlgoX name of its unique key, which tells apart fields of one alias; a
 * page's columns have that name in the job. It may carry the query layer's AlgoX field.
 */
package kd.hr.hrptmc.business.repcalculate.algox.field;

import java.io.Serializable;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hrptmc.business.repdesign.field.ReportField;

public abstract class AlgoXField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String uniqueKey;

    private final String algoXAlias;

    private final AlgoXFieldInfo algoXFieldInfo;

    protected AlgoXField(ReportField reportField, AlgoXFieldInfo algoXFieldInfo) {
        this.uniqueKey = reportField.getUniqueKey();
        this.algoXAlias = AlgoXFieldInfo.replaceAlgoxAlias(reportField.getFieldAlias());
        this.algoXFieldInfo = algoXFieldInfo;
    }

    public static String aliasExtendOf(ReportField reportField) {
        return AlgoXFieldInfo.replaceAlgoxAlias(reportField.getUniqueKey());
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public String getAlgoXAlias() {
        return algoXAlias;
    }

    public String getAlgoXAliasExtend() {
        return AlgoXFieldInfo.replaceAlgoxAlias(uniqueKey);
    }

    public AlgoXFieldInfo getAlgoXFieldInfo() {
        return algoXFieldInfo;
    }
}
