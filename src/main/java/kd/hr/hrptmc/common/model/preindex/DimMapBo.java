/*
 * One dimension mapping of a worksheet, between a preset index's dimension and a report field.
 */
package kd.hr.hrptmc.common.model.preindex;

import java.io.Serializable;

public class DimMapBo implements Serializable {

    private static final long serialVersionUID = 1L;
}
