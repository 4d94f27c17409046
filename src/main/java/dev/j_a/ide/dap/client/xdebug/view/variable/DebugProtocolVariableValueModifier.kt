/*
 * Changes a variable through a setVariable request. The variable is named within the container
 * whose variables reference the caller supplies, instead of being evaluated as an expression in a
 * frame.
 */
package dev.j_a.ide.dap.client.xdebug.view.variable

import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.frame.XValueModifier

import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.DapClientMessages

import org.eclipse.lsp4j.debug.SetVariableArguments
import org.eclipse.lsp4j.debug.Variable

class DebugProtocolVariableValueModifier(
    private val configuration: DebugServerConfiguration<*>,
    internal val variableContainerId: Int,
    internal val variable: Variable
) : XValueModifier() {

    override fun getInitialValueEditorText(): String? = this.variable.value

    override fun setValue(
        expression: XExpression,
        callback: XModificationCallback
    ) {
        // The try sits inside the request lambda, so success is reported only after setVariable
        // returns, and any exception it throws becomes an error message on the callback.
        this.configuration.sendRequest { debugProtocolServer ->
            try {
                debugProtocolServer.setVariable(SetVariableArguments().also {
                    // The container id and the child's plain name together pick the variable;
                    // evaluateName is not used here.
                    it.variablesReference = variableContainerId
                    it.name = this.variable.name
                    it.value = expression.expression
                })
                callback.valueModified()
            } catch (e: Exception) {
                callback.errorOccurred(
                    DapClientMessages.i18n("debugger.variable.error.setValueFailed", e.message ?: "Unknown error")
                )
            }
        }
    }
}
