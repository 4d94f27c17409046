// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

public interface XDebugSessionListener {
    default void sessionPaused() {}
    default void sessionResumed() {}
    default void sessionStopped() {}
}
