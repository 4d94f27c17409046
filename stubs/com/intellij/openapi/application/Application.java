// Stand-in for the IntelliJ Platform.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Pooled threads, and one thread that plays the event-dispatch thread. */
public class Application extends ComponentManager {
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> daemon(new Thread(r, "pooled")));
    private volatile Thread dispatchThread;
    /**
     * A single daemon thread named EDT plays the event-dispatch thread here, where the platform
     * uses Swing's own event-dispatch thread.
     */
    private final ExecutorService edt = Executors.newSingleThreadExecutor(r -> dispatchThread = daemon(new Thread(r, "EDT")));

    private static Thread daemon(Thread thread) {
        thread.setDaemon(true);
        return thread;
    }

    public Future<?> executeOnPooledThread(Runnable action) { return pool.submit(action); }
    public boolean isDispatchThread() { return Thread.currentThread() == dispatchThread; }
    public void invokeLater(Runnable action) { edt.execute(action); }

    public void invokeAndWait(Runnable action) {
        if (isDispatchThread()) {
            action.run();
            return;
        }
        try {
            edt.submit(action).get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e.getCause());
        } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
}
