// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XExpression;
import com.intellij.xdebugger.XSourcePosition;

/** A breakpoint on a 0-based line of a file, made by the XBreakpointManager. */
public class XLineBreakpoint<P extends XBreakpointProperties> implements XBreakpoint<P> {
    private final XLineBreakpointType<P> type;
    private final String fileUrl;
    private final int line;
    private volatile boolean enabled = true;
    private volatile SuspendPolicy suspendPolicy;
    private volatile XExpression conditionExpression;
    private volatile XExpression logExpression;

    XLineBreakpoint(XLineBreakpointType<P> type, String fileUrl, int line) {
        this.type = type;
        this.fileUrl = fileUrl;
        this.line = line;
        this.suspendPolicy = type.getDefaultSuspendPolicy();
    }

    public XLineBreakpointType<P> getType() { return type; }
    public String getFileUrl() { return fileUrl; }
    public int getLine() { return line; }

    public XSourcePosition getSourcePosition() {
        return XDebuggerUtil.getInstance().createPosition(VirtualFileManager.getInstance().findFileByUrl(fileUrl), line, 0);
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public SuspendPolicy getSuspendPolicy() { return suspendPolicy; }
    public void setSuspendPolicy(SuspendPolicy policy) { this.suspendPolicy = policy; }
    public XExpression getConditionExpression() { return conditionExpression; }
    public void setConditionExpression(XExpression expression) { this.conditionExpression = expression; }
    public XExpression getLogExpressionObject() { return logExpression; }
    public void setLogExpressionObject(XExpression expression) { this.logExpression = expression; }
    public String toString() { return fileUrl + ":" + (line + 1); }
}
