/*
 * Sends IDE line breakpoints to a debug adapter server and reports each one's status back through
 * statusCallback. Breakpoints are first grouped by file URL and converted to protocol
 * SourceBreakpoints. One setBreakpoints request per file is then awaited in turn. Each request's
 * response is matched back to the IDE breakpoints by position.
 */
package dev.j_a.ide.dap.client.xdebug.breakpoint

import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.dapClientLogger
import dev.j_a.ide.dap.client.xdebug.DAP
import org.eclipse.lsp4j.debug.Breakpoint
import org.eclipse.lsp4j.debug.SetBreakpointsArguments
import org.eclipse.lsp4j.debug.SetBreakpointsResponse
import org.eclipse.lsp4j.debug.SourceBreakpoint

internal object DebugServerLineBreakpoints {
    suspend fun setBreakpoints(
        configuration: DebugServerConfiguration<*>,
        breakpoints: Collection<XLineBreakpoint<XBreakpointProperties<*>>>,
        statusCallback: (XLineBreakpoint<XBreakpointProperties<*>>, Breakpoint?) -> Unit
    ) {

        // breakpoints are sent to the server in one request per source file
        val grouped = mutableMapOf<String, MutableList<Pair<XLineBreakpoint<XBreakpointProperties<*>>, SourceBreakpoint>>>()

        breakpoints.forEach { breakpoint ->
            grouped.getOrPut(breakpoint.fileUrl) { mutableListOf() } += breakpoint to SourceBreakpoint().apply {
                // The IDE line index is translated through the configuration rather than sent as
                // is.
                line = configuration.dapLineNumber(breakpoint.line)
                // Comparing with true treats a missing (null) capability as unsupported, so no
                // condition is sent then.
                if (configuration.serverCapabilities.supportsConditionalBreakpoints == true) {
                    condition = breakpoint.conditionExpression?.expression
                }
            }
        }

        grouped.forEach { (url, pairs) ->
            val source = VirtualFileManager.getInstance().findFileByUrl(url)?.let { file ->
                DAP.asDapSource(file)
            } ?: run {
                dapClientLogger.warn("Unable to find VirtualFile for breakpoint source URL $url")
                // Skips only this file, and its breakpoints get no statusCallback call at all.
                return@forEach
            }

            val result: SetBreakpointsResponse? = configuration.sendRequestAsync { server ->
                server.setBreakpoints(SetBreakpointsArguments().apply {
                    this.source = source
                    // The array keeps the order of pairs, so response entry i matches pairs[i].
                    this.breakpoints = pairs.map { it.second }.toTypedArray()
                })
            }

            if (result != null) {
                // the response lists breakpoints in the order they were requested
                result.breakpoints.forEachIndexed { index, breakpoint ->
                    statusCallback(pairs[index].first, breakpoint)
                }
            } else {
                // Without a response, every breakpoint of this file is reported with a null
                // status.
                pairs.forEach { statusCallback(it.first, null) }
            }
        }
    }
}
