/*
 * The subtotal setting of a report config, kept as part of its saved JSON.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class SubtotalInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
