@file:JvmName("DebugServerProgramRunnerKt")

package dev.j_a.ide.dap.client.runConfiguration

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import org.jetbrains.concurrency.Promise

/**
 * Completion with an exception or cancellation sets the promise error; otherwise getCompleted is
 * safe because the Deferred has finished without failure.
 */
@ExperimentalCoroutinesApi
internal fun <T> Deferred<T>.toPromise(): Promise<T> {
    val promise = AsyncPromiseWithoutLogError<T>()
    invokeOnCompletion { throwable ->
        if (throwable != null) {
            promise.setError(throwable)
        }
        else {
            promise.setResult(getCompleted())
        }
    }
    return promise
}
