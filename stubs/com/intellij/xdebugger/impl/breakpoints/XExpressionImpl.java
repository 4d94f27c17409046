// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.impl.breakpoints;

import com.intellij.xdebugger.XExpression;

public class XExpressionImpl implements XExpression {
    private final String expression;
    private XExpressionImpl(String expression) { this.expression = expression; }
    public static XExpressionImpl fromText(String text) { return text == null ? null : new XExpressionImpl(text); }
    public String getExpression() { return expression; }
}
