/*
 * Lets the debugger UI change a variable by sending a setExpression request to the debug server,
 * which assigns the user's edited text to the variable's evaluate name within one stack frame. The
 * value editor starts from the variable's current value text. setValue reports either success or
 * the server's failure through the modification callback.
 */
package dev.j_a.ide.dap.client.xdebug.view.variable

import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.frame.XValueModifier

import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.DapClientMessages

import org.eclipse.lsp4j.debug.SetExpressionArguments
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.Variable

class DebugProtocolVariableExpressionModifier(
    private val configuration: DebugServerConfiguration<*>,
    private val frame: StackFrame,
    private val variable: Variable
) : XValueModifier() {

    override fun getInitialValueEditorText(): String? = variable.value

    override fun setValue(
        expression: XExpression,
        callback: XModificationCallback
    ) {
        // The request and both callbacks run inside the sendRequest lambda, so the value is
        // reported as modified only once the server has answered, and its refusal as an error.
        this.configuration.sendRequest { server ->
            try {
                server.setExpression(
                    SetExpressionArguments().also {
                        it.frameId = this.frame.id
                        // Targets the variable by its evaluateName rather than its display name,
                        // so the server resolves it in the scope of the frame id set above.
                        it.expression = this.variable.evaluateName
                        it.value = expression.expression
                    }
                )
                callback.valueModified()
            } catch (e: Exception) {
                // Falls back to the text "Unknown error" when the exception carries no message, so
                // the i18n argument is never null.
                callback.errorOccurred(
                    DapClientMessages.i18n("debugger.variable.error.setValueFailed", e.message ?: "Unknown error")
                )
            }
        }
    }
}
