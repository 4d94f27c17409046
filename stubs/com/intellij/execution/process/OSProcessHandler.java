// Stand-in for the IntelliJ Platform.
package com.intellij.execution.process;

public class OSProcessHandler extends ProcessHandler {
    private final Process process;
    private final String commandLine;

    public OSProcessHandler(Process process, String commandLine) {
        this.process = process;
        this.commandLine = commandLine;
    }

    /**
     * Kills the process directly; the platform's handler first tells its listeners that the
     * process will end.
     */
    public void destroyProcess() { process.destroy(); }
    public boolean isProcessTerminated() { return !process.isAlive(); }
    public String toString() { return commandLine; }
}
