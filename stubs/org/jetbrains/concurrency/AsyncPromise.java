// Stand-in for the IntelliJ Platform.
package org.jetbrains.concurrency;

import com.intellij.openapi.diagnostic.Logger;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

public class AsyncPromise<T> implements Promise<T> {
    private final CompletableFuture<T> future = new CompletableFuture<>();
    public void setResult(T result) { future.complete(result); }

    /** Logs the error unless shouldLogErrors says not to. */
    public boolean setError(Throwable error) {
        if (shouldLogErrors()) Logger.getInstance("AsyncPromise").error("Promise failed", error);
        return future.completeExceptionally(error);
    }

    protected boolean shouldLogErrors() { return true; }

    public Promise<T> onError(Consumer<? super Throwable> handler) {
        future.whenComplete((result, error) -> {
            if (error != null) handler.accept(error);
        });
        return this;
    }
}
