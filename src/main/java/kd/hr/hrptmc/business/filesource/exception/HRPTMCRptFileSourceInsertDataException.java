/*
 * Checked exception for a failed data insert into a table in the report file-source flow. It
 * carries a message, a cause, or both, and adds no state of its own.
 */
package kd.hr.hrptmc.business.filesource.exception;

/**
 * 向表中插入数据的异常
 */
public class HRPTMCRptFileSourceInsertDataException extends Exception {
    private static final long serialVersionUID = -5090252329319943796L;

    public HRPTMCRptFileSourceInsertDataException(String msg) {
        super(msg);
    }

    public HRPTMCRptFileSourceInsertDataException(Exception exception) {
        super(exception);
    }

    public HRPTMCRptFileSourceInsertDataException(String msg, Exception exception) {
        super(msg, exception);
    }

}
