// Stand-in for the IntelliJ Platform.
package com.intellij.execution.runners;

import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.concurrency.Promise;

public abstract class AsyncProgramRunner<Settings extends RunnerSettings> implements ProgramRunner<Settings> {
    protected abstract Promise<RunContentDescriptor> execute(ExecutionEnvironment environment, RunProfileState state);

    /** Gets the run profile's state and runs it; a failure is logged, as the IDE would show it. */
    public void execute(ExecutionEnvironment environment) {
        RunProfileState state = environment.getState();
        if (state == null) return;
        execute(environment, state).onError(e -> Logger.getInstance("ProgramRunner").error("Cannot run " + environment.getRunProfile().getName(), e));
    }
}
