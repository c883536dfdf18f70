/*
 * One value of a query scheme: the filter field it is for, the value, and for base data the
 * selected ids (comma-separated) and their names.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.io.Serializable;

public class QuerySchemeValueBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private QuerySchemeFieldBo querySchemeFieldBo;

    private String value;

    private String baseDataId;

    private String name;

    public QuerySchemeFieldBo getQuerySchemeFieldBo() {
        return querySchemeFieldBo;
    }

    public void setQuerySchemeFieldBo(QuerySchemeFieldBo querySchemeFieldBo) {
        this.querySchemeFieldBo = querySchemeFieldBo;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getBaseDataId() {
        return baseDataId;
    }

    public void setBaseDataId(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
