// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.evaluation;

public abstract class XDebuggerEditorsProvider {}
