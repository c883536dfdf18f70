/*
 * Reports the outcome of a field deletion under the event key "deleteField", with an operation
 * type, a success flag and the creation time in milliseconds as a string.
 */
package kd.hr.hrptmc.business.repdesign.opt;

import java.io.Serializable;

/**
 * 报表模板：回写字段删除信息
 */
public class RptFieldDeleteCallBackInfo implements Serializable {

    private static final long serialVersionUID = 7647128358066105137L;

    private String eventKey = "deleteField";
    private String opType;
    /**
     * Starts true, so an instance from the no-argument constructor reports success until
     * setSuccess(false) is called.
     */
    private boolean success = true;
    private String timeMillis = String.valueOf(System.currentTimeMillis());


    public RptFieldDeleteCallBackInfo() {
    }

    /**
     * The opType is stored as given and may be null, while eventKey and timeMillis keep their
     * defaults.
     */
    public RptFieldDeleteCallBackInfo(boolean success, String opType) {
        this.opType = opType;
        this.success = success;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }


    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getTimeMillis() {
        return timeMillis;
    }

    public void setTimeMillis(String timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }
}
