// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.impl.frame;

import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext.XExecutionStackContainer;
import com.intellij.xdebugger.impl.ui.AwaitedView;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the execution stacks and stack frames that it is handed, or the error. */
public class XFramesView extends AwaitedView<XFramesView> implements XExecutionStackContainer, XExecutionStack.XStackFrameContainer {
    public final List<XExecutionStack> stacks = new CopyOnWriteArrayList<>();
    public final List<XStackFrame> frames = new CopyOnWriteArrayList<>();
    public volatile String errorMessage;

    public void addExecutionStack(List<? extends XExecutionStack> executionStacks, boolean last) {
        stacks.addAll(executionStacks);
        if (last) completed();
    }

    public void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last) {
        frames.addAll(stackFrames);
        if (last) completed();
    }

    public void errorOccurred(String errorMessage) {
        this.errorMessage = errorMessage;
        completed();
    }
}
