package dev.j_a.ide.lsp.lifecycle

import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * A project service whose coroutine scope, given by the IDE, ends when the project closes.
 */
class LifecycleService(private val cs: CoroutineScope) {
    companion object {
        /**
         * Work launched in this scope lives until the project closes.
         */
        fun projectScope(project: Project): CoroutineScope = project.getService(LifecycleService::class.java).cs
    }
}
