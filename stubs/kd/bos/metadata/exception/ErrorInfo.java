/*
 * Stand-in of the platform's metadata error: the text of one error a metadata save found.
 */
package kd.bos.metadata.exception;

public class ErrorInfo {

    private final String error;

    public ErrorInfo(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
