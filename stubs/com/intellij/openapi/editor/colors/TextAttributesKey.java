// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.editor.colors;

public final class TextAttributesKey {
    private final String name;
    private TextAttributesKey(String name) { this.name = name; }
    /**
     * Makes a new key on each call; the platform reuses one key per name.
     */
    public static TextAttributesKey createTextAttributesKey(String name) { return new TextAttributesKey(name); }
    public String toString() { return name; }
}
