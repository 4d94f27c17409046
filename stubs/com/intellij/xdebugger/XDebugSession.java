// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;
import com.intellij.xdebugger.frame.XSuspendContext;
import java.util.AbstractMap.SimpleEntry;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** A debug session; it keeps what its process reports. */
public class XDebugSession {
    private final Project project;
    private XDebugProcess process;
    private ConsoleView console;
    private volatile XSuspendContext suspendContext;
    private volatile boolean stopped;
    private final List<XDebugSessionListener> listeners = new CopyOnWriteArrayList<>();
    /** Each breakpoint reached, with its evaluated log expression. */
    public final List<Map.Entry<XBreakpoint<?>, String>> reachedBreakpoints = new CopyOnWriteArrayList<>();
    /** "verified", or "invalid" with the reason, per breakpoint. */
    public final Map<XBreakpoint<?>, String> breakpointStatuses = new ConcurrentHashMap<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();
    public volatile int viewsRebuilt;

    public XDebugSession(Project project) { this.project = project; }

    void init(XDebugProcess process) {
        this.process = process;
        this.console = (ConsoleView) process.createConsole();
    }

    /** Registers the breakpoint with, or unregisters it from, the handlers of its type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void handleBreakpoint(XBreakpoint<?> breakpoint, boolean register) {
        // Skips any breakpoint that is not a line breakpoint and registers without checking
        // whether it is enabled, unlike the platform, which registers active breakpoints of any
        // type.
        if (stopped || !(breakpoint instanceof XLineBreakpoint)) return;
        XLineBreakpointType<?> type = ((XLineBreakpoint<?>) breakpoint).getType();
        for (XBreakpointHandler handler : process.getBreakpointHandlers()) {
            if (!handler.getBreakpointTypeClass().isInstance(type)) continue;
            if (register) handler.registerBreakpoint(breakpoint);
            else handler.unregisterBreakpoint(breakpoint, false);
        }
    }

    public Project getProject() { return project; }
    public XDebugProcess getDebugProcess() { return process; }
    public ConsoleView getConsoleView() { return console; }
    /**
     * Makes a new empty descriptor on each call, where the platform's session keeps one.
     */
    public RunContentDescriptor getRunContentDescriptor() { return new RunContentDescriptor(); }
    public void addSessionListener(XDebugSessionListener listener) { listeners.add(listener); }
    public XSuspendContext getSuspendContext() { return suspendContext; }

    public void positionReached(XSuspendContext context) {
        suspendContext = context;
        listeners.forEach(XDebugSessionListener::sessionPaused);
    }

    /**
     * Always records the hit, pauses and returns true; the platform checks the breakpoint's
     * suspend policy and condition and returns false, without pausing, when the session should not
     * suspend.
     */
    public boolean breakpointReached(XBreakpoint<?> breakpoint, String evaluatedLogExpression, XSuspendContext context) {
        reachedBreakpoints.add(new SimpleEntry<>(breakpoint, evaluatedLogExpression));
        positionReached(context);
        return true;
    }

    public void setBreakpointVerified(XLineBreakpoint<?> breakpoint) { breakpointStatuses.put(breakpoint, "verified"); }

    public void setBreakpointInvalid(XLineBreakpoint<?> breakpoint, String errorMessage) {
        breakpointStatuses.put(breakpoint, errorMessage == null ? "invalid" : "invalid: " + errorMessage);
    }

    public void reportError(String message) { errors.add(message); }
    public void rebuildViews() { viewsRebuilt++; }

    /** Takes the suspend context of a suspended session, which then runs again; null when it is not suspended. */
    private XSuspendContext takeSuspendContext() {
        XSuspendContext context = suspendContext;
        if (context == null || stopped) return null;
        suspendContext = null;
        listeners.forEach(XDebugSessionListener::sessionResumed);
        return context;
    }

    public void resume() {
        XSuspendContext context = takeSuspendContext();
        if (context != null) process.resume(context);
    }

    /**
     * The ignoreBreakpoints flag is ignored here; the platform mutes breakpoints during the step
     * when it is true.
     */
    public void stepOver(boolean ignoreBreakpoints) {
        XSuspendContext context = takeSuspendContext();
        if (context != null) process.startStepOver(context);
    }

    public void stepInto() {
        XSuspendContext context = takeSuspendContext();
        if (context != null) process.startStepInto(context);
    }

    public void forceStepInto() {
        XSuspendContext context = takeSuspendContext();
        if (context != null) process.startForceStepInto(context);
    }

    public void stepOut() {
        XSuspendContext context = takeSuspendContext();
        if (context != null) process.startStepOut(context);
    }

    /** Ends the process that the debug process's handler stands for, unless it has ended, then stops the debug process. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        suspendContext = null;
        ProcessHandler handler = process.getProcessHandler();
        if (handler != null && !handler.isProcessTerminated()) handler.destroyProcess();
        process.stop();
        listeners.forEach(XDebugSessionListener::sessionStopped);
    }
}
