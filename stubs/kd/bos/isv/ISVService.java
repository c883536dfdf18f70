/*
 * Stand-in of the platform's ISV service: the developer (ISV) of this environment, whose id is the
 * system property "isv" ("kd" when unset).
 */
package kd.bos.isv;

public class ISVService {

    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("isv", "kd"));
    }
}
