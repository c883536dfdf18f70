/*
 * A cell style of a report header or row, kept as part of its saved JSON.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class ReportStyleInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
