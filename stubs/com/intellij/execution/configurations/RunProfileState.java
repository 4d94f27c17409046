// Stand-in for the IntelliJ Platform.
package com.intellij.execution.configurations;

public interface RunProfileState {}
