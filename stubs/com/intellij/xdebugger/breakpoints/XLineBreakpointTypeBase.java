// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

public abstract class XLineBreakpointTypeBase extends XLineBreakpointType<XBreakpointProperties> {
    private final XDebuggerEditorsProvider editorsProvider;

    protected XLineBreakpointTypeBase(String id, String title, XDebuggerEditorsProvider editorsProvider) {
        super(id, title);
        this.editorsProvider = editorsProvider;
    }

    public XDebuggerEditorsProvider getEditorsProvider(XLineBreakpoint<XBreakpointProperties> breakpoint, Project project) {
        return editorsProvider;
    }
}
