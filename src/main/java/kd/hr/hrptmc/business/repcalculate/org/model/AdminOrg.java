/*
 * One admin org in a report's org tree.
 */
package kd.hr.hrptmc.business.repcalculate.org.model;

import java.io.Serializable;

public class AdminOrg implements Serializable {

    private static final long serialVersionUID = 1L;
}
