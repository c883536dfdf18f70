/*
 * Marker interfaces of the report-design services and of their display-scheme and jump-config
 * parts; the classes implementing them use no constant from them.
 */
package kd.hr.hrptmc.common.constant.repdesign;

public interface ReportManageConstants {

    interface RptDisplaySchemeEtyConstants {
    }

    interface RptJumpConfigConstants {
    }
}
