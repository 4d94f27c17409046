/*
 * Evaluates a log expression at one thread's current position: when invoked with a suspending
 * debug server, it fetches that thread's top stack frame, then sends an evaluate request tied to
 * that frame.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.xdebugger.XExpression

import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer

import org.eclipse.lsp4j.debug.EvaluateArguments
import org.eclipse.lsp4j.debug.EvaluateResponse
import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.Thread
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

// Evaluates a log expression in the context of the top stack frame of the given thread.
internal class LogExpressionEvaluation(
    private val currentThread: Thread,
    private val expr: XExpression
) : suspend (SuspendingDebugProtocolServer<out IDebugProtocolServer>) -> EvaluateResponse? {

    override suspend fun invoke(server: SuspendingDebugProtocolServer<out IDebugProtocolServer>): EvaluateResponse? {
        // Frame 0 with one level asks for just the topmost frame.
        val arguments = StackTraceArguments().apply {
            threadId = currentThread.id
            startFrame = 0
            levels = 1
        }

        val response = server.stackTrace(arguments)
        // With no frames there is no context to evaluate in, so the result is null.
        val frame = response.stackFrames.firstOrNull() ?: return null

        val args = EvaluateArguments().apply {
            expression = expr.expression
            frameId = frame.id
            source = frame.source
            line = frame.line
            column = frame.column
        }

        return server.evaluate(args)
    }
}
