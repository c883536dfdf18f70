/*
 * Gives the query layer's AlgoX field of each alias of a query, for the query's context.
 */
package kd.hr.hrptmc.business.repcalculate.algox.parser;

import java.io.Serializable;

import kd.hr.hbp.business.service.complexobj.algox.model.AlgoXFieldInfo;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;

public class AlgoXFieldParser implements Serializable {

    private static final long serialVersionUID = 1L;

    private final transient HRComplexObjContext context;

    public AlgoXFieldParser(HRComplexObjContext context) {
        this.context = context;
    }

    public AlgoXFieldInfo getAlgoXFieldInfo(String alias) {
        return new AlgoXFieldInfo(alias);
    }

    public HRComplexObjContext getContext() {
        return context;
    }
}
