/*
 * Checked exception for a failure to create an object in the report file-source flow. It carries a
 * message, a cause, or both, and adds no state of its own.
 */
package kd.hr.hrptmc.business.filesource.exception;

/**
 * 创建一个对象的异常
 */
public class HRPTMCRptFileSourceCreateAnObjException extends Exception {
    private static final long serialVersionUID = 6504808725363556522L;

    public HRPTMCRptFileSourceCreateAnObjException(String msg) {
        super(msg);
    }

    public HRPTMCRptFileSourceCreateAnObjException(Exception exception) {
        super(exception);
    }

    public HRPTMCRptFileSourceCreateAnObjException(String msg, Exception exception) {
        super(msg, exception);
    }

}
