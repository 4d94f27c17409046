package dev.j_a.ide.dap.api

import com.intellij.openapi.project.Project
import dev.j_a.ide.dap.client.dapClientLogger
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.DisconnectArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * One debuggee that a debug adapter runs: the server that requests go to, what it answered to
 * initialize, and the client that its events reach.
 */
class DebugServerConfiguration<T : IDebugProtocolServer>(
    val project: Project,
    val profileState: DebugServerRunProfileState,
    val adapterSettings: DebugServerAdapterSettings,
    val debuggeeSettings: DebugServerDebuggeeSettings,
    /** What was sent in initialize; it tells how lines and columns are numbered. */
    val clientCapabilities: InitializeRequestArguments,
    val serverCapabilities: Capabilities,
    val server: SuspendingDebugProtocolServer<T>,
    val ideClient: IdeDebugProtocolClient,
) {
    /**
     * Copy-on-write lets addNestedSession run while shutdown iterates; shutdown sees a snapshot.
     */
    private val nestedSessions = CopyOnWriteArrayList<DebugServerConfiguration<*>>()

    fun addNestedSession(configuration: DebugServerConfiguration<*>) {
        nestedSessions += configuration
    }

    /**
     * Runs [request] in the server scope and returns at once; a failure is logged.
     */
    fun sendRequest(request: suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit) {
        // The caller is not told the outcome. sendRequestAsync logs any failure.
        server.serverScope.launch { sendRequestAsync(request) }
    }

    /**
     * Runs [request] in the server scope and gives its result, or null when it failed.
     */
    suspend fun <R> sendRequestAsync(request: suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> R): R? =
        try {
            server.serverScope.async { request(server) }.await()
        } catch (e: CancellationException) {
            // When serverScope is cancelled, await throws CancellationException. It is rethrown
            // rather than turned into null.
            throw e
        } catch (e: Exception) {
            dapClientLogger.warn("Request to the debug adapter failed", e)
            null
        }

    /** The IDE's 0-based line of a line that the adapter sent. */
    fun ideLine(dapLine: Int): Int = if (clientCapabilities.linesStartAt1 != false) dapLine - 1 else dapLine

    /** The IDE's 0-based column of a column that the adapter sent. */
    fun ideColumn(dapColumn: Int): Int = if (clientCapabilities.columnsStartAt1 != false) dapColumn - 1 else dapColumn

    /** The adapter's line number of a 0-based IDE line. */
    fun dapLineNumber(ideLine: Int): Int = if (clientCapabilities.linesStartAt1 != false) ideLine + 1 else ideLine

    /**
     * Ends the child sessions, then disconnects from the adapter and ends its process.
     */
    suspend fun shutdown() {
        // Children go first, recursively, so their adapters are disconnected before this one.
        nestedSessions.forEach { it.shutdown() }
        // The disconnect gets at most 5000 ms. On timeout or failure, shutdown goes on.
        withTimeoutOrNull(5000) { sendRequestAsync { it.disconnect(DisconnectArguments()) } }
        // The scope is cancelled only after disconnect, so the disconnect request itself is not
        // cancelled.
        server.serverScope.cancel()
        // Without a process handler, no process is destroyed.
        adapterSettings.adapterProcessHandler?.destroyProcess()
    }
}
