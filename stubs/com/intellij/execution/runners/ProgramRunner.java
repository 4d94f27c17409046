// Stand-in for the IntelliJ Platform.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;

public interface ProgramRunner<Settings extends RunnerSettings> {
    String getRunnerId();
    boolean canRun(String executorId, RunProfile profile);
    void execute(ExecutionEnvironment environment);
}
