/*
 * An AsyncPromise that does not log its errors when rejected.
 */
package dev.j_a.ide.dap.client.runConfiguration

import org.jetbrains.concurrency.AsyncPromise

class AsyncPromiseWithoutLogError<T> : AsyncPromise<T>() {
    override fun shouldLogErrors(): Boolean = false
}
