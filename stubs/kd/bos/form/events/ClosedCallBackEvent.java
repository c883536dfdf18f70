/*
 * Stand-in of the platform's closed call-back event: what the closed form handed back (null when
 * it was closed without a choice).
 */
package kd.bos.form.events;

public class ClosedCallBackEvent {

    private final Object returnData;

    public ClosedCallBackEvent(Object returnData) {
        this.returnData = returnData;
    }

    public Object getReturnData() {
        return returnData;
    }
}
