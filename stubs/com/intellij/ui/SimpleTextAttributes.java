// Stand-in for the IntelliJ Platform.
package com.intellij.ui;

public class SimpleTextAttributes {
    /**
     * Both carry no style or color, unlike the platform's.
     */
    public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes();
    public static final SimpleTextAttributes GRAY_ATTRIBUTES = new SimpleTextAttributes();
}
