/*
 * Sends expressions typed in the IDE debugger to the debug adapter as DAP evaluate requests scoped
 * to one stack frame, and reports the outcome through the XDebugger callback. The optional source
 * position is converted to adapter line numbering and a DAP source before the request runs inside
 * the configuration's request channel. A successful response is wrapped in an EvaluatorValue
 * carrying the same frame, so its children expand in that frame.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XValue
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.DapClientMessages
import java.util.concurrent.CancellationException
import org.eclipse.lsp4j.debug.EvaluateArguments
import org.eclipse.lsp4j.debug.EvaluateResponse
import org.eclipse.lsp4j.debug.StackFrame

public data class LanguageServerEvaluator(
    val configuration: DebugServerConfiguration<*>,
    val frame: StackFrame,
) : XDebuggerEvaluator() {
    /**
     * Returning false limits evaluation to single expressions rather than multi-line code
     * fragments.
     */
    override fun isCodeFragmentEvaluationSupported(): Boolean = false

    override fun evaluate(
        expression: String,
        callback: XEvaluationCallback,
        expressionPosition: XSourcePosition?,
    ) {
        // Null when there is no position; otherwise the IDE line is mapped through dapLineNumber.
        val line = expressionPosition?.line?.let { configuration.dapLineNumber(it) }
        val file = expressionPosition?.file
        // A source is sent only when a file is present, so a position without a file still yields
        // a line but a null source.
        val source =
            if (expressionPosition != null && file != null) {
                DAP.asDapSource(file)
            } else {
                null
            }

        // The callback is invoked from inside the request lambda, after the server's evaluate call
        // returns or throws.
        configuration.sendRequest { server ->
            try {
                callback.evaluated(
                    createResultValue(
                        configuration,
                        server.evaluate(
                            EvaluateArguments().apply {
                                this.expression = expression
                                this.frameId = frame.id
                                this.line = line
                                this.source = source
                            },
                        ),
                    ),
                )
            } catch (e: CancellationException) {
                // Cancellation is rethrown so it propagates instead of being reported as an
                // evaluation error.
                throw e
            } catch (e: Exception) {
                // Any other failure reaches the user through errorOccurred, with "-" standing in
                // when the exception has no message.
                callback.errorOccurred(DapClientMessages.i18n("debugger.evaluator.errorResponse", e.message ?: "-"))
            }
        }
    }

    /**
     * The evaluator's own frame is reused so that child variable requests target the frame the
     * expression was evaluated in.
     */
    private fun createResultValue(
        configuration: DebugServerConfiguration<*>,
        result: EvaluateResponse,
    ): XValue = EvaluatorValue(configuration, frame, result)
}
