/*
 * Models a paused debug session for the IDE debugger, backed by the debug server's thread list.
 * update must run first: it requests threads, wraps each one as an execution stack and picks the
 * stack whose id equals activeThreadId. If the request yields null, the cache is set to an empty
 * list. The IDE then reads the cached stacks, and the active stack falls back to the first thread
 * when no id matches.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.DapClientMessages
import dev.j_a.ide.dap.client.xdebug.view.DebugServerExecutionStack
import org.eclipse.lsp4j.debug.Thread

class DebugServerSuspendContext(
    val configuration: DebugServerConfiguration<*>,
    val activeThreadId: Int?,
    val onlyActiveThreadSuspended: Boolean
): XSuspendContext() {

    /**
     * Null until update runs; every reader treats null as an empty list.
     */
    private var threads: List<DebugServerExecutionStack>? = null

    private var currentThread: DebugServerExecutionStack? = null

    suspend fun update() {
        val response = configuration.sendRequestAsync { server ->
            server.threads()
        } ?: run {
            currentThread = null
            threads = emptyList()
            return
        }

        val threads = mutableListOf<DebugServerExecutionStack>()
        var current: DebugServerExecutionStack? = null

        response.threads.forEach {
            val stack = DebugServerExecutionStack(configuration, it)
            threads.add(stack)

            if (activeThreadId != null && activeThreadId == it.id) {
                current = stack
            }
        }

        this.currentThread = current
        this.threads = threads
    }

    override fun computeExecutionStacks(container: XExecutionStackContainer) {
        // The cached stacks are added inside sendRequest, and any exception is reported to the
        // container, with a localized fallback text when the exception has no message.
        try {
            configuration.sendRequest { server ->
                val threads = threads ?: emptyList()
                container.addExecutionStack(threads, true)
            }
        } catch (e: Exception) {
            container.errorOccurred(e.message ?: DapClientMessages.i18n("debugger.threads.error.unknown"))
        }
    }

    override fun getExecutionStacks(): Array<XExecutionStack> {
        return threads?.toTypedArray() ?: emptyArray()
    }

    override fun getActiveExecutionStack(): XExecutionStack? {
        return currentThread ?: threads?.firstOrNull()
    }

    internal fun getActiveDebugServerStack(): Thread? {
        return (currentThread ?: threads?.firstOrNull())?.thread
    }

}
