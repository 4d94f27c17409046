// Stand-in for the IntelliJ Platform.
package com.intellij.util.concurrency;

import com.intellij.openapi.application.ApplicationManager;

public final class ThreadingAssertions {
    public static void assertEventDispatchThread() {
        if (!ApplicationManager.getApplication().isDispatchThread()) {
            throw new IllegalStateException("Access is allowed from the event-dispatch thread only");
        }
    }
}
