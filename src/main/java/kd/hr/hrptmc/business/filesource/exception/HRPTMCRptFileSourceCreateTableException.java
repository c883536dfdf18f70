/*
 * Checked exception for a failed table creation in the report file-source flow. It carries a
 * message, a cause, or both, and adds no state of its own.
 */
package kd.hr.hrptmc.business.filesource.exception;

/**
 * 创建一个表的异常
 */
public class HRPTMCRptFileSourceCreateTableException extends Exception {
    private static final long serialVersionUID = -450456401739921547L;

    public HRPTMCRptFileSourceCreateTableException(String msg) {
        super(msg);
    }

    public HRPTMCRptFileSourceCreateTableException(Exception exception) {
        super(exception);
    }

    public HRPTMCRptFileSourceCreateTableException(String msg, Exception exception) {
        super(msg, exception);
    }

}
