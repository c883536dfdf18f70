/*
 * An analysis object (hrptmc_analyseobject) as a report design refers to it: its id.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class AnObjInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
