/*
 * Stand-in of the platform's operation result: whether the operation succeeded, with a message.
 */
package kd.bos.entity.operate.result;

public class OperationResult {

    private final boolean success;

    private final String message;

    public OperationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return (success ? "success: " : "failure: ") + message;
    }
}
