// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.frame.presentation;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public abstract class XValuePresentation {
    public abstract void renderValue(XValueTextRenderer renderer);
    public String getType() { return null; }

    public interface XValueTextRenderer {
        void renderValue(String value);

        void renderValue(String value, TextAttributesKey key);

        void renderNumericValue(String value);

        void renderSpecialSymbol(String symbol);
    }
}
