/*
 * Wraps the result of one debug adapter evaluate request as an IDE debugger value. The
 * presentation comes straight from the response, styled by the configured value rendering.
 * Children are fetched lazily through the configuration's request channel, using the response's
 * variables reference and the frame the expression ran in.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.DapClientMessages
import dev.j_a.ide.dap.client.xdebug.view.variable.DebugServerVariableValueNode
import java.util.concurrent.CancellationException
import org.eclipse.lsp4j.debug.EvaluateResponse
import org.eclipse.lsp4j.debug.StackFrame

internal data class EvaluatorValue(
    val configuration: DebugServerConfiguration<*>,
    val frame: StackFrame,
    val result: EvaluateResponse,
) : XValue() {
    override fun computePresentation(node: XValueNode, place: XValuePlace) {
        val valueRendering = configuration.profileState.debuggerSettings
            .valueRendering
        // The icon stays null when the response has no presentation hint, and the node is marked
        // expandable only for a positive variables reference, since DAP uses 0 for a result with
        // no children.
        node.setPresentation(
            result.presentationHint?.let(valueRendering::getIcon),
            valueRendering.getTypeName(result.type),
            result.result,
            result.variablesReference > 0,
        )
    }

    override fun computeChildren(node: XCompositeNode) {
        configuration.sendRequest {
            try {
                // Passing the evaluating frame keeps child lookups in the same context as the
                // original expression.
                DebugServerVariableValueNode.appendVariables(configuration, node, frame, result.variablesReference, true)
            } catch (e: CancellationException) {
                // Cancellation propagates instead of being shown as an error on the node.
                throw e
            } catch (e: Exception) {
                // The exception's own message is preferred; the localized template is used only
                // when it is null.
                node.setErrorMessage(
                    e.message
                        ?: DapClientMessages.i18n("debugger.evaluator.computeChildren.error", e.localizedMessage),
                )
            }
        }
    }
}
