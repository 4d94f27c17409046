// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public class Project extends ComponentManager {
    private final String name;
    public Project(String name) { this.name = name; }
    public String getName() { return name; }
}
