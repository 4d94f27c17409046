// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.XExpression;

public interface XBreakpoint<P extends XBreakpointProperties> {
    boolean isEnabled();
    void setEnabled(boolean enabled);
    SuspendPolicy getSuspendPolicy();
    void setSuspendPolicy(SuspendPolicy policy);
    XExpression getConditionExpression();
    void setConditionExpression(XExpression expression);
    XExpression getLogExpressionObject();
    void setLogExpressionObject(XExpression expression);
}
