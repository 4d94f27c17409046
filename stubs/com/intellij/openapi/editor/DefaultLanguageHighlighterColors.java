// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;

public interface DefaultLanguageHighlighterColors {
    TextAttributesKey STRING = TextAttributesKey.createTextAttributesKey("DEFAULT_STRING");
}
