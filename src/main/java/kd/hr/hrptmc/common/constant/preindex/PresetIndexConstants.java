/*
 * Marker interface of the preset-index services; the classes implementing it use no constant from it.
 */
package kd.hr.hrptmc.common.constant.preindex;

public interface PresetIndexConstants {
}
