// Stand-in for the IntelliJ Platform.
package com.intellij.execution.ui;

public interface ConsoleView extends ExecutionConsole {
    void print(String text, ConsoleViewContentType contentType);
}
