/*
 * A preset index: a value prepared per org outside the report, read by its alias and averaged.
 */
package kd.hr.hrptmc.business.repdesign.field;

public class PresetIndexField extends ReportField {

    private static final long serialVersionUID = 1L;
}
