// Stand-in for the IntelliJ Platform.
package org.jetbrains.concurrency;

import java.util.function.Consumer;

public interface Promise<T> {
    Promise<T> onError(Consumer<? super Throwable> handler);
}
