// Stand-in for the IntelliJ Platform.
package com.intellij.execution.process;

public abstract class ProcessHandler {
    public abstract void destroyProcess();
    public abstract boolean isProcessTerminated();
}
