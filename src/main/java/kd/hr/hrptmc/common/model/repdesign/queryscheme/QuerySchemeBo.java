/*
 * A saved query scheme of a report: the values it gives the report's filters.
 */
package kd.hr.hrptmc.common.model.repdesign.queryscheme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuerySchemeBo implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<QuerySchemeValueBo> querySchemeList = new ArrayList<>();

    public List<QuerySchemeValueBo> getQuerySchemeList() {
        return querySchemeList;
    }

    public void setQuerySchemeList(List<QuerySchemeValueBo> querySchemeList) {
        this.querySchemeList = querySchemeList;
    }
}
