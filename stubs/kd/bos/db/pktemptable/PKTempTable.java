/*
 * Stand-in of the platform's primary-key temp table: named only as the value type of the map in
 * which QFilterUtilHR would keep temp tables of long IN lists; the stand-in makes none.
 */
package kd.bos.db.pktemptable;

public class PKTempTable {
}
