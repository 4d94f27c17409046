package dev.j_a.ide.dap.client.xdebug

import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.NextArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

internal class DefaultXDebugProtocolProcessStartStepOverClosure2(
    private val context: XSuspendContext,
) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit {
    override suspend fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        server.next(
            NextArguments().apply {
                // The cast throws ClassCastException for any other XSuspendContext; only
                // DebugServerSuspendContext carries the thread fields read below.
                context as DebugServerSuspendContext
                // Name the active thread whenever its id is known; an unset id would go out as 0
                if (context.activeThreadId == null) {
                    return@apply
                }
                threadId = context.activeThreadId
            },
        )
    }
}
