// Stand-in for the IntelliJ Platform.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class TextConsoleBuilderFactory {
    private static final TextConsoleBuilderFactory instance = new TextConsoleBuilderFactory();
    public static TextConsoleBuilderFactory getInstance() { return instance; }
    /**
     * Ignores project and scope; IntelliJ's factory is an application service whose builders use
     * both.
     */
    public TextConsoleBuilder createBuilder(Project project, GlobalSearchScope scope) { return new TextConsoleBuilder(); }
}
