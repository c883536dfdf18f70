/*
 * Stand-in of the platform's operation context: a marker handed to worker threads; it holds
 * nothing here.
 */
package kd.bos.context;

public class OperationContext {

    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }
}
