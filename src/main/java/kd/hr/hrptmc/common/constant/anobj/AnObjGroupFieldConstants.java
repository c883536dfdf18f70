/*
 * Constants of analysis-object group fields; the group-field transfer service implements it, and
 * takes no constant of it yet.
 */
package kd.hr.hrptmc.common.constant.anobj;

public interface AnObjGroupFieldConstants {
}
