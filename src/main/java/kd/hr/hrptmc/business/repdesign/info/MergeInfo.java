/*
 * The merged (grouped) header rows of a report config.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MergeInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Reuses RowFieldInfo, the same type as the report's row fields. The list starts empty, and
     * the getter hands out the live list.
     */
    private List<RowFieldInfo> headers = new ArrayList<>();

    public List<RowFieldInfo> getHeaders() {
        return headers;
    }

    public void setHeaders(List<RowFieldInfo> headers) {
        this.headers = headers;
    }
}
