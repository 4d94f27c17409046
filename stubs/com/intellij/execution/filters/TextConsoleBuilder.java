// Stand-in for the IntelliJ Platform.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;

public class TextConsoleBuilder {
    /**
     * Always returns a new ConsoleViewImpl without filters; IntelliJ's builder is abstract.
     */
    public ConsoleView getConsole() { return new ConsoleViewImpl(); }
}
