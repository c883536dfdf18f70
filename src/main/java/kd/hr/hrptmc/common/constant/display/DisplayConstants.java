/*
 * Marker interface of the display-scheme classes; they use no constant from it.
 */
package kd.hr.hrptmc.common.constant.display;

public interface DisplayConstants {
}
