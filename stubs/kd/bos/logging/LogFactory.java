/*
 * Stand-in of the platform's log factory: hands out a Log that writes to standard error.
 */
package kd.bos.logging;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        String name = type.getSimpleName();
        return new Log() {
            public void debug(String msg, Object... args) {
                write("DEBUG", msg, args);
            }

            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            public void error(Throwable thrown) {
                write("ERROR", String.valueOf(thrown.getMessage()), thrown);
            }

            private void write(String level, String msg, Object... args) {
                StringBuilder text = new StringBuilder(String.valueOf(msg));
                Throwable thrown = null;
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at >= 0) {
                        text.replace(at, at + 2, String.valueOf(arg));
                    } else if (arg instanceof Throwable) {
                        thrown = (Throwable) arg;
                    }
                }
                System.err.println(level + " " + name + " " + text);
                if (thrown != null) {
                    thrown.printStackTrace();
                }
            }
        };
    }
}
