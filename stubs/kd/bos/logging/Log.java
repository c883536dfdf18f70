/*
 * Stand-in of the platform's logger: the calls the project makes, written to standard error.
 * "{}" placeholders are filled in order; a trailing Throwable prints its stack trace.
 */
package kd.bos.logging;

public interface Log {

    void debug(String msg, Object... args);

    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void error(String msg, Object... args);

    void error(Throwable thrown);
}
