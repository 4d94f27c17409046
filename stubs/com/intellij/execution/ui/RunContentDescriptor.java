// Stand-in for the IntelliJ Platform.
package com.intellij.execution.ui;

public class RunContentDescriptor {
    private final ExecutionConsole console;
    public RunContentDescriptor(ExecutionConsole console) { this.console = console; }
    public ExecutionConsole getExecutionConsole() { return console; }
}
