// Stand-in for the host platform API, written for this project.
package kd.bos.logging;

/** Logs to standard error. */
public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void warn(String message, Object... args) {
                write("WARN", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            // Unlike the platform's configured logging, this stub prints straight to standard
            // error; a Throwable argument fills no "{}" and prints its stack trace.
            private void write(String level, String message, Object... args) {
                StringBuilder line = new StringBuilder(level + " " + type.getSimpleName() + ": ");
                int arg = 0;
                for (String part : message.split("\\{}", -1)) {
                    line.append(part);
                    if (arg < args.length && !(args[arg] instanceof Throwable)) {
                        line.append(args[arg++]);
                    }
                }
                System.err.println(line);
                for (Object a : args) {
                    if (a instanceof Throwable) {
                        ((Throwable) a).printStackTrace();
                    }
                }
            }
        };
    }
}
