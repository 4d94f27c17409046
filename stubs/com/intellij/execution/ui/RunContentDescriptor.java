// Stand-in for the IntelliJ Platform.
package com.intellij.execution.ui;

public class RunContentDescriptor {
}
