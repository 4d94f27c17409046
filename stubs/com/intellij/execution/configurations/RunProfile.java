// Stand-in for the IntelliJ Platform.
package com.intellij.execution.configurations;

import com.intellij.execution.Executor;
import com.intellij.execution.runners.ExecutionEnvironment;

public interface RunProfile {
    /**
     * Declares no ExecutionException, unlike IntelliJ's getState, which may throw one.
     */
    RunProfileState getState(Executor executor, ExecutionEnvironment environment);
    String getName();
}
