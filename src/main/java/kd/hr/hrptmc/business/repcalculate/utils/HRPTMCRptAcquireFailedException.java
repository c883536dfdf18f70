/*
 * Thrown when no concurrency slot is free for a report calculation.
 */
package kd.hr.hrptmc.business.repcalculate.utils;

public class HRPTMCRptAcquireFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    public HRPTMCRptAcquireFailedException(String message) {
        super(message);
    }
}
