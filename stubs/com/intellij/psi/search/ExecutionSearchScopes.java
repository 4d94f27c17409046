// Stand-in for the IntelliJ Platform.
package com.intellij.psi.search;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public final class ExecutionSearchScopes {
    /** There are no modules here, so no scope narrows the search. */
    public static GlobalSearchScope executionScope(Project project, RunProfile runProfile) { return null; }
}
