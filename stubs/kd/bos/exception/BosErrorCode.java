/*
 * Stand-in of the platform's error-code list: the codes that the project raises.
 */
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode downloadFailed = new ErrorCode("downloadFailed", "%s");
}
