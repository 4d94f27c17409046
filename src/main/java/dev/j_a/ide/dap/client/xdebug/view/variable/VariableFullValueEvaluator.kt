/*
 * Loads a variable's full value on demand by sending an evaluate request for its evaluateName in
 * the given stack frame and passing the result string to the debugger callback. The request runs
 * through configuration.sendRequest; cancellation propagates, while any other exception is
 * reported through errorOccurred with its message or a fixed fallback text.
 */
package dev.j_a.ide.dap.client.xdebug.view.variable

import com.intellij.xdebugger.frame.XFullValueEvaluator

import dev.j_a.ide.dap.api.DebugServerConfiguration

import java.util.concurrent.CancellationException

import org.eclipse.lsp4j.debug.EvaluateArguments
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.Variable

class VariableFullValueEvaluator(

    private val configuration: DebugServerConfiguration<*>,

    internal val frame: StackFrame,
    internal val variable: Variable

) : XFullValueEvaluator() {

    override fun startEvaluation(callback: XFullValueEvaluationCallback) {
        configuration.sendRequest { server ->
            try {
                val evaluateArguments = EvaluateArguments()

                evaluateArguments.frameId = this@VariableFullValueEvaluator.frame.id
                // The "variables" context is the protocol's context for evaluations started from
                // the variables view.
                evaluateArguments.context = "variables"
                evaluateArguments.expression = this@VariableFullValueEvaluator.variable.evaluateName

                val evaluateResponse = server.evaluate(evaluateArguments)
                callback.evaluated(evaluateResponse.result)
            } catch (cce: CancellationException) {
                // Rethrowing keeps a cancelled request from being reported to the callback as an
                // error.
                throw cce
            } catch (t: Exception) {
                callback.errorOccurred(t.message ?: "Unknown error")
            }
        }
    }

}
