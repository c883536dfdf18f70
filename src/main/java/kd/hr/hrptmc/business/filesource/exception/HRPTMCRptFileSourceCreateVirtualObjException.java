/*
 * Checked exception for a failure to create a virtual object in the report file-source flow. It
 * carries a message, a cause, or both, and adds no state of its own.
 */
package kd.hr.hrptmc.business.filesource.exception;

/**
 * 创建虚拟对象的异常
 */
public class HRPTMCRptFileSourceCreateVirtualObjException extends Exception {
    private static final long serialVersionUID = -5899357203003576524L;

    public HRPTMCRptFileSourceCreateVirtualObjException(String msg) {
        super(msg);
    }

    public HRPTMCRptFileSourceCreateVirtualObjException(Exception exception) {
        super(exception);
    }

    public HRPTMCRptFileSourceCreateVirtualObjException(String msg, Exception exception) {
        super(msg, exception);
    }

}
