// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

import java.util.List;

public abstract class XExecutionStack {
    private final String displayName;
    protected XExecutionStack(String displayName) { this.displayName = displayName; }
    public final String getDisplayName() { return displayName; }
    public abstract XStackFrame getTopFrame();
    public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

    public interface XStackFrameContainer {
        void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

        void errorOccurred(String errorMessage);
    }
}
