// Stand-in for the IntelliJ Platform.
package com.intellij.execution;

public class Executor {
    private final String id;
    public Executor(String id) { this.id = id; }
    public String getId() { return id; }
}
