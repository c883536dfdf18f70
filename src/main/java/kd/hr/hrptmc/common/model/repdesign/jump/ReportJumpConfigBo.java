/*
 * One jump rule set of a worksheet: where a click on the report leads.
 */
package kd.hr.hrptmc.common.model.repdesign.jump;

import java.io.Serializable;

public class ReportJumpConfigBo implements Serializable {

    private static final long serialVersionUID = 1L;
}
