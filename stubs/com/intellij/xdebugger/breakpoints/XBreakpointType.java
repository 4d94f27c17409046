// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import java.util.EnumSet;

public abstract class XBreakpointType<B extends XBreakpoint<P>, P extends XBreakpointProperties> {
    private final String id;
    private final String title;

    protected XBreakpointType(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public final String getId() { return id; }
    public String getTitle() { return title; }
    public EnumSet<StandardPanels> getVisibleStandardPanels() { return EnumSet.allOf(StandardPanels.class); }
    public boolean isSuspendThreadSupported() { return false; }
    public SuspendPolicy getDefaultSuspendPolicy() { return SuspendPolicy.ALL; }
    public XDebuggerEditorsProvider getEditorsProvider(B breakpoint, Project project) { return null; }

    public enum StandardPanels {
        SUSPEND_POLICY, ACTIONS, DEPENDENCY
    }
}
