/*
 * Stand-in of the HR query layer's AlgoX field: a query alias and the column name it has in an
 * AlgoX job, where "." is not allowed and is written "_DOC_SPLIT_".
 */
package kd.hr.hbp.business.service.complexobj.algox.model;

import java.io.Serializable;

public class AlgoXFieldInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String alias;

    public AlgoXFieldInfo(String alias) {
        this.alias = alias;
    }

    public String getAlias() {
        return alias;
    }

    public String getAlgoXAlias() {
        return replaceAlgoxAlias(alias);
    }

    public static String replaceAlgoxAlias(String alias) {
        return alias.replace(".", "_DOC_SPLIT_");
    }
}
