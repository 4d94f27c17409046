// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.breakpoints;

public abstract class XBreakpointProperties<T> {}
