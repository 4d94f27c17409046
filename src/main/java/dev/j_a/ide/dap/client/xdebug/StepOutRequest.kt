package dev.j_a.ide.dap.client.xdebug

import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import org.eclipse.lsp4j.debug.StepOutArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Sends one stepOut request and suspends until the adapter answers; an error answer surfaces as
 * the server's exception.
 */
internal class StepOutRequest(
    private val context: DebugServerSuspendContext,
) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> Unit {
    override suspend fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>) {
        // With onlyActiveThread either true or false, the request still names this same thread id.
        server.stepOut(
            StepOutArguments().apply {
                // Name the active thread whenever its id is known; an unset id would go out as 0
                if (context.activeThreadId == null) {
                    return@apply
                }
                threadId = context.activeThreadId
            },
        )
    }
}
