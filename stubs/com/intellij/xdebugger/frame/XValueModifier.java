// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame;

import com.intellij.xdebugger.XExpression;

public abstract class XValueModifier {
    public abstract void setValue(XExpression expression, XModificationCallback callback);
    public String getInitialValueEditorText() { return null; }

    public interface XModificationCallback {
        void valueModified();

        void errorOccurred(String errorMessage);
    }
}
