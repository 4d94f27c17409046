// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

public abstract class XDebugProcessStarter {
    public abstract XDebugProcess start(XDebugSession session);
}
