// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.breakpoints;

public enum SuspendPolicy {
    ALL, THREAD, NONE
}
