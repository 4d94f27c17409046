package dev.j_a.ide.lsp.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.job

/**
 * Runs [block] once the scope's job has completed, normally or by cancellation.
 */
fun CoroutineScope.onComplete(block: () -> Unit) {
    // If the job has already completed, block runs at once on the calling thread; the returned
    // handle is dropped, so block cannot be unregistered.
    coroutineContext.job.invokeOnCompletion { block() }
}
