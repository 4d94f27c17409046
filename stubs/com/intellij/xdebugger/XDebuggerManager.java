// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.Topic;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The project's debugger: its breakpoints and its sessions. */
public class XDebuggerManager {
    public static final Topic<XDebuggerManagerListener> TOPIC = new Topic<>("debugger manager", XDebuggerManagerListener.class);
    private final Project project;
    private final XBreakpointManager breakpointManager = new XBreakpointManager(this);
    private final List<XDebugSession> sessions = new CopyOnWriteArrayList<>();
    public XDebuggerManager(Project project) { this.project = project; }
    public static XDebuggerManager getInstance(Project project) { return project.getService(XDebuggerManager.class); }
    public XBreakpointManager getBreakpointManager() { return breakpointManager; }
    public XDebugSession[] getDebugSessions() { return sessions.toArray(new XDebugSession[0]); }

    /**
     * Asks the starter for the process, registers every breakpoint with the process's handlers,
     * then tells the process that the session is initialized.
     */
    public XDebugSession startSession(ExecutionEnvironment environment, XDebugProcessStarter starter) {
        XDebugSession session = new XDebugSession(project);
        session.init(starter.start(session));
        sessions.add(session);
        project.getMessageBus().syncPublisher(TOPIC).processStarted(session.getDebugProcess());
        for (XBreakpoint<?> breakpoint : breakpointManager.getAllBreakpoints()) session.handleBreakpoint(breakpoint, true);
        session.getDebugProcess().sessionInitialized();
        return session;
    }
}
