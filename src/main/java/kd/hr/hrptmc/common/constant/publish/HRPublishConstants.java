/*
 * Constants of report publishing, shared by the publish services that implement it. The services
 * name no constant of it; their ids and texts are written in place.
 */
package kd.hr.hrptmc.common.constant.publish;

public interface HRPublishConstants {
}
