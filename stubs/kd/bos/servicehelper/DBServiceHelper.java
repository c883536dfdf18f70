/*
 * Stand-in of the platform's database helper: hands out ids from the stand-in store's sequence.
 */
package kd.bos.servicehelper;

import standin.Store;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return Store.nextId();
    }
}
