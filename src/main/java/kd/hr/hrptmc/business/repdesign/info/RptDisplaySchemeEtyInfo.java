/*
 * One entry of a report display scheme: its rows, columns and indexes.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class RptDisplaySchemeEtyInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
