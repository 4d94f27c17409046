// Stand-in for the IntelliJ Platform.
package com.intellij.util.messages;

public class Topic<L> {
    private final String displayName;
    private final Class<L> listenerClass;

    public Topic(String displayName, Class<L> listenerClass) {
        this.displayName = displayName;
        this.listenerClass = listenerClass;
    }

    public Class<L> getListenerClass() { return listenerClass; }
    public String toString() { return displayName; }
}
