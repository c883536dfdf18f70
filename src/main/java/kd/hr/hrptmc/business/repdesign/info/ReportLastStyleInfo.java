/*
 * The style of a report's last header or body row, kept as part of its saved JSON.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class ReportLastStyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
