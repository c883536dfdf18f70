/*
 * Stand-in of the HR layer's micro-service result: whether the call succeeded, a message and the
 * data it returns.
 */
package kd.hr.hbp.common.mservice;

public class HRMServiceResult {

    private final boolean success;

    private final String message;

    private final Object data;

    public HRMServiceResult(boolean success, String message, Object data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
