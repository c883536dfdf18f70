/*
 * The drilling state of a report: field alias to the value drilled into.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DrillingInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> filterMap = new HashMap<>();

    public Map<String, String> getFilterMap() {
        return filterMap;
    }

    public void setFilterMap(Map<String, String> filterMap) {
        this.filterMap = filterMap;
    }
}
