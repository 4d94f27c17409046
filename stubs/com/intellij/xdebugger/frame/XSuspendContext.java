// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

import java.util.List;

public abstract class XSuspendContext {
    public XExecutionStack getActiveExecutionStack() { return null; }
    public XExecutionStack[] getExecutionStacks() { return new XExecutionStack[0]; }
    /**
     * Empty here; IntelliJ hands getExecutionStacks to the container.
     */
    public void computeExecutionStacks(XExecutionStackContainer container) {}

    public interface XExecutionStackContainer {
        void addExecutionStack(List<? extends XExecutionStack> executionStacks, boolean last);

        void errorOccurred(String errorMessage);
    }
}
