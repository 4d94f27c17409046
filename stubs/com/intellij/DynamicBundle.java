// Stand-in for the IntelliJ Platform.
package com.intellij;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/** Messages from a resource bundle, formatted with their parameters. */
public class DynamicBundle {
    private final Class<?> bundleClass;
    private final String pathToBundle;

    public DynamicBundle(Class<?> bundleClass, String pathToBundle) {
        this.bundleClass = bundleClass;
        this.pathToBundle = pathToBundle;
    }

    public static Locale getLocale() { return Locale.getDefault(); }

    public String getMessage(String key, Object... params) {
        String pattern = ResourceBundle.getBundle(pathToBundle, getLocale(), bundleClass.getClassLoader()).getString(key);
        // Always formats with MessageFormat, even with no parameters, so doubled apostrophes
        // collapse; IntelliJ returns the pattern unchanged when there are no parameters.
        return MessageFormat.format(pattern, params);
    }
}
