/*
 * One row of a report body as the page shows it: its key data by name.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReportBodyRowInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> k = new HashMap<>();

    public Map<String, Object> _getK() {
        return k;
    }
}
