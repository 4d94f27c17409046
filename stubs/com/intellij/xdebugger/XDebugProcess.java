// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.frame.XSuspendContext;

public abstract class XDebugProcess {
    private final XDebugSession session;
    protected XDebugProcess(XDebugSession session) { this.session = session; }
    public final XDebugSession getSession() { return session; }
    public final ProcessHandler getProcessHandler() { return doGetProcessHandler(); }
    protected ProcessHandler doGetProcessHandler() { return null; }
    /**
     * Gives null here; the platform's default builds a text console for the session's project.
     */
    public ExecutionConsole createConsole() { return null; }
    public abstract XDebuggerEditorsProvider getEditorsProvider();
    public XBreakpointHandler<?>[] getBreakpointHandlers() { return new XBreakpointHandler<?>[0]; }
    public void sessionInitialized() {}
    public void startPausing() {}
    public void resume(XSuspendContext context) {}
    public void startStepOver(XSuspendContext context) {}
    public void startStepInto(XSuspendContext context) {}
    public void startForceStepInto(XSuspendContext context) { startStepInto(context); }
    public void startStepOut(XSuspendContext context) {}
    public void stop() {}
}
