/*
 * The kinds of background task the report service runs: the data-size probe of a report query and
 * the saving of a calculation log.
 */
package kd.hr.hrptmc.common.model.thread;

public enum RptThreadTaskTypeEnum {
    REPORT_QUERY,
    REPORT_CAL_LOG
}
