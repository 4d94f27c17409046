// Stand-in for the IntelliJ Platform.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
    private final Executor executor;
    private final RunProfile runProfile;
    private final Project project;

    public ExecutionEnvironment(Executor executor, RunProfile runProfile, Project project) {
        this.executor = executor;
        this.runProfile = runProfile;
        this.project = project;
    }

    public Executor getExecutor() { return executor; }
    public RunProfile getRunProfile() { return runProfile; }
    public Project getProject() { return project; }
    public RunProfileState getState() { return runProfile.getState(executor, this); }
}
