// Stand-in for the IntelliJ Platform.
package com.intellij.execution.executors;

import com.intellij.execution.Executor;

public class DefaultDebugExecutor extends Executor {
    public static final String EXECUTOR_ID = "Debug";
    /**
     * Carries only its id; IntelliJ's executor also supplies icons and action names.
     */
    public DefaultDebugExecutor() { super(EXECUTOR_ID); }
}
