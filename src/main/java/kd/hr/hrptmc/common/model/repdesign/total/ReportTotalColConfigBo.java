/*
 * The algorithm (total) column setting of a report config.
 */
package kd.hr.hrptmc.common.model.repdesign.total;

import java.io.Serializable;

public class ReportTotalColConfigBo implements Serializable {

    private static final long serialVersionUID = 1L;
}
