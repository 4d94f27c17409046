// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger;

public interface XExpression {
    String getExpression();
}
