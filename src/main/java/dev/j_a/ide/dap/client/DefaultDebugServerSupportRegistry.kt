/*
 * Keeps the application's list of registered debug server supports and ties each entry to a scope
 * whose completion removes it again. Registration stores the support in a copy-on-write list and
 * arranges its removal when the scope completes. It then announces the addition on the message bus
 * from a pooled thread, so listeners may hear of it after register returns. Disposal removes every
 * entry still in the list.
 */
package dev.j_a.ide.dap.client

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import dev.j_a.ide.dap.api.DebugServerSupport
import dev.j_a.ide.dap.api.DebugServerSupportRegistry
import dev.j_a.ide.dap.api.DebugServerSupportRegistryListener
import dev.j_a.ide.lsp.coroutines.onComplete
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class DefaultDebugServerSupportRegistry(
    private val cs: CoroutineScope,
) : DebugServerSupportRegistry, Disposable {
    /**
     * Copy-on-write, so readers and the dispose loop iterate a snapshot while register and the
     * dispatched remove change the list.
     */
    private val registeredServerSupport = CopyOnWriteArrayList<DebugServerSupport>()

    /**
     * Returns a copy, so callers never see later additions or removals through it.
     */
    override val registered get() = registeredServerSupport.toList()

    fun register(languageServerSupport: DebugServerSupport) {
        register(languageServerSupport, languageServerSupport.pluginScope)
    }

    fun remove(languageServerSupport: DebugServerSupport) {
        dapClientLogger.debug("Removing ${languageServerSupport.id} and stopping all servers")
        registeredServerSupport.remove(languageServerSupport)
        assert(languageServerSupport !in registeredServerSupport)
    }

    override fun dispose() {
        dapClientLogger.debug("Disposing DebugServerSupportRegistry")
        for (support in registeredServerSupport) {
            remove(support)
        }
    }

    private fun register(
        languageServerSupport: DebugServerSupport,
        scope: CoroutineScope,
    ) {
        // A duplicate registration is rejected only when JVM assertions are enabled.
        assert(languageServerSupport !in registeredServerSupport) { "$languageServerSupport must not already be in $registeredServerSupport" }
        registeredServerSupport.add(languageServerSupport)
        scope.onComplete {
            // if plugin scope was canceled, then remove the server support from the list
            dapClientLogger.debug("Scope of ${languageServerSupport.id} was cancelled, calling remove to deregister and stop servers")
            // Removal is handed to Dispatchers.Default with the registry scope's context instead
            // of running inside the completion callback.
            Dispatchers.Default.dispatch(cs.coroutineContext, Runnable { remove(languageServerSupport) })
        }
        ApplicationManager.getApplication()
            .executeOnPooledThread {
                ApplicationManager.getApplication()
                    .messageBus
                    .syncPublisher(DebugServerSupportRegistryListener.TOPIC)
                    .languageServerSupportAdded(
                        languageServerSupport,
                    )
            }
    }
}
