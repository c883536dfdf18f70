/*
 * One conditional style of a report field, kept as part of its saved JSON.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class ReportStyleMapInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
