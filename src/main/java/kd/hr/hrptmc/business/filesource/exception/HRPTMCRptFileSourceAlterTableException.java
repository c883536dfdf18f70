/*
 * Checked exception for a failed database ALTER TABLE in the report file-source flow. It carries a
 * message, a cause, or both, and adds no state of its own.
 */
package kd.hr.hrptmc.business.filesource.exception;

/**
 * 数据库alter table的异常
 */
public class HRPTMCRptFileSourceAlterTableException extends Exception {
    private static final long serialVersionUID = 8671089408193570393L;

    public HRPTMCRptFileSourceAlterTableException(String msg) {
        super(msg);
    }

    public HRPTMCRptFileSourceAlterTableException(Exception exception) {
        super(exception);
    }

    public HRPTMCRptFileSourceAlterTableException(String msg, Exception exception) {
        super(msg, exception);
    }

}
