/*
 * The "merge the rest" setting of a chart config, kept as part of its saved JSON.
 */
package kd.hr.hrptmc.business.repdesign.info;

import java.io.Serializable;

public class MergeOtherInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
