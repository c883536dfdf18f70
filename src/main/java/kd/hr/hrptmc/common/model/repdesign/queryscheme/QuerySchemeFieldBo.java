/*
 * The filter field a query-scheme value is for: the base-data entity it selects.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.io.Serializable;

public class QuerySchemeFieldBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String baseDataNum;

    public String getBaseDataNum() {
        return baseDataNum;
    }

    public void setBaseDataNum(String baseDataNum) {
        this.baseDataNum = baseDataNum;
    }
}
