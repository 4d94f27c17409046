// Stand-in for the IntelliJ Platform.
package com.intellij.xdebugger.impl.ui;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** A view that the debugger fills in asynchronously; await starts the filling and waits until it is complete. */
public abstract class AwaitedView<V extends AwaitedView<V>> {
    private volatile CountDownLatch complete = new CountDownLatch(1);
    protected void completed() { complete.countDown(); }

    @SuppressWarnings("unchecked")
    public V await(Consumer<V> start) {
        complete = new CountDownLatch(1);
        start.accept((V) this);
        try {
            if (!complete.await(30, TimeUnit.SECONDS)) throw new IllegalStateException("Timed out waiting for " + this);
        } catch (InterruptedException e) { throw new IllegalStateException(e); }
        return (V) this;
    }
}
