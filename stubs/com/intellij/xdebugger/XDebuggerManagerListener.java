// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

public interface XDebuggerManagerListener {
    default void processStarted(XDebugProcess debugProcess) {}
}
