// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.diagnostic;

/** Writes warnings and errors to stderr; debug lines only with -Didea.log.debug=true. */
public class Logger {
    private final String category;
    private Logger(String category) { this.category = category; }
    public static Logger getInstance(String category) { return new Logger(category); }
    public void debug(String message) { if (Boolean.getBoolean("idea.log.debug")) log("DEBUG", message, null); }
    public void warn(String message) { log("WARN", message, null); }
    public void warn(String message, Throwable t) { log("WARN", message, t); }
    public void error(String message, Throwable t) { log("ERROR", message, t); }

    private void log(String level, String message, Throwable t) {
        // Prints only the throwable's toString, where the platform's log keeps the stack trace.
        System.err.println(level + " [" + category + "] " + message + (t == null ? "" : ": " + t));
    }
}
