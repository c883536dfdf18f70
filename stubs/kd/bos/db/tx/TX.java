/*
 * Stand-in of the platform's transaction entry: opens a transaction on this thread's connection
 * to the store (an inner one joins the open one).
 */
package kd.bos.db.tx;

public class TX {

    public static TXHandle requiresNew() {
        return new TXHandle();
    }
}
