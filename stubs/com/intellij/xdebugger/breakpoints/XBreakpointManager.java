// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the breakpoints; each one added or removed reaches the handlers of the running sessions. */
public class XBreakpointManager {
    private final XDebuggerManager debuggerManager;
    private final List<XBreakpoint<?>> breakpoints = new CopyOnWriteArrayList<>();
    public XBreakpointManager(XDebuggerManager debuggerManager) { this.debuggerManager = debuggerManager; }

    public <P extends XBreakpointProperties> XLineBreakpoint<P> addLineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line, P properties) {
        // The properties argument is not kept in this stub, unlike IntelliJ, where the line
        // breakpoint holds them and getProperties returns them.
        XLineBreakpoint<P> breakpoint = new XLineBreakpoint<>(type, fileUrl, line);
        breakpoints.add(breakpoint);
        for (XDebugSession session : debuggerManager.getDebugSessions()) session.handleBreakpoint(breakpoint, true);
        return breakpoint;
    }

    public void removeBreakpoint(XBreakpoint<?> breakpoint) {
        if (!breakpoints.remove(breakpoint)) return;
        for (XDebugSession session : debuggerManager.getDebugSessions()) session.handleBreakpoint(breakpoint, false);
    }

    public XBreakpoint<?>[] getAllBreakpoints() { return breakpoints.toArray(new XBreakpoint<?>[0]); }
}
