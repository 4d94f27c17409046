/*
 * Shows one Debug Adapter Protocol variable as a node in the IntelliJ debugger tree, taking its
 * icon, text, children, edit support and declaration navigation from the server's data. Children
 * are loaded lazily: computeChildren sends a variables request for this variable's
 * variablesReference, and appendVariables wraps each returned Variable in a new node. Each child
 * receives the reference it was fetched with as its parentVariableReference, which is later handed
 * to the value modifier. All server calls go through configuration.sendRequest; cancellation is
 * rethrown, and other failures become the node's error message.
 */
package dev.j_a.ide.dap.client.xdebug.view.variable

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XNamedValue
import com.intellij.xdebugger.frame.XNavigatable
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueModifier
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.XValuePlace

import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.DapClientMessages
import dev.j_a.ide.dap.client.xdebug.XSourcePositions

import java.util.concurrent.CancellationException

import org.eclipse.lsp4j.debug.LocationsArguments
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.Variable
import org.eclipse.lsp4j.debug.VariablesArguments

class DebugServerVariableValueNode(

    internal val configuration: DebugServerConfiguration<*>,

    private val frame: StackFrame,
    private val variable: Variable,
    private val parentVariableReference: Int

): XNamedValue(variable.name) {

    private val variablePresentation = DebugServerVariablePresentation(configuration, variable)

    override fun canNavigateToTypeSource() = false

    override fun computePresentation(node: XValueNode, place: XValuePlace) {
        // The has-children flag follows the protocol rule that a reference of 0 means no children,
        // so a reference of 7 shows an expand arrow and 0 does not.
        node.setPresentation(
            configuration.profileState.debuggerSettings.variableRendering.getIcon(variable),
            variablePresentation,
            variable.variablesReference > 0
        )
        // An evaluateName is required because VariableFullValueEvaluator sends it as the
        // expression to evaluate.
        if (variable.evaluateName != null && configuration.profileState.debuggerSettings.frameView.showEvaluateOnDemand(variable)) {
            node.setFullValueEvaluator(VariableFullValueEvaluator(configuration, frame, variable))
        }
    }

    override fun computeChildren(node: XCompositeNode) {
        if (variable.variablesReference > 0) {
            // Passing true marks this batch as the last, so the tree stops showing a loading state
            // once it arrives.
            configuration.sendRequest { appendVariables(configuration, node, frame, variable.variablesReference, true) }
        } else {
            // A leaf still reports an empty final list so the tree does not keep waiting for
            // children.
            node.addChildren(XValueChildrenList.EMPTY, true)
        }
    }

    override fun getModifier(): XValueModifier? {
        val frameView = configuration.profileState.debuggerSettings.frameView

        // Setting through an expression needs an evaluateName, while setVariable is only offered
        // for leaves whose variablesReference is 0.
        val canSetExpression = configuration.serverCapabilities.supportsSetExpression == true &&
                frameView.isSetExpressionSupported(variable) && variable.evaluateName != null
        val canSetVariable = configuration.serverCapabilities.supportsSetVariable == true &&
                frameView.isSetVariableSupported(variable) && variable.variablesReference == 0

        // When both are possible, the expression modifier wins because it is checked first; with
        // neither, null leaves the value read-only.
        return when {
            canSetExpression -> DebugProtocolVariableExpressionModifier(configuration, frame, variable)
            canSetVariable -> DebugProtocolVariableValueModifier(configuration, parentVariableReference, variable)
            else -> null
        }
    }

    override fun getEvaluationExpression() = variable.evaluateName

    override fun canNavigateToSource() = variable.declarationLocationReference != null

    override fun computeSourcePosition(navigatable: XNavigatable) {
        val declarationLocationReference = variable.declarationLocationReference
        // Without a declaration reference the callback is still answered, with no position.
        if (declarationLocationReference == null) {
            navigatable.setSourcePosition(null)
            return
        }

        configuration.sendRequest { server ->
            val locationArguments = LocationsArguments()
            locationArguments.locationReference = declarationLocationReference

            val locations = server.locations(locationArguments)
            // A null locations response also ends with a null position, so the navigatable is
            // always answered.
            if (locations == null) {
                navigatable.setSourcePosition(null)
                return@sendRequest
            }

            val position = XSourcePositions.of(
                configuration, locations.source, locations.line, locations.column
            )

            navigatable.setSourcePosition(position)
        }
    }

    companion object {

        suspend fun appendVariables(
            configuration: DebugServerConfiguration<*>,
            node: XCompositeNode,
            frame: StackFrame,
            variablesReference: Int,
            isLastNodes: Boolean = false
        ) {
            try {
                val server = configuration.server

                val variablesArguments = VariablesArguments()
                variablesArguments.variablesReference = variablesReference

                val variables = server.variables(variablesArguments)

                // The list is presized to the number of variables the server returned.
                val list = XValueChildrenList(variables.variables.size)
                for (variable in variables.variables) {
                    // The reference these variables were fetched with becomes each child's parent
                    // reference.
                    val node = DebugServerVariableValueNode(
                        configuration, frame, variable, variablesReference
                    )
                    list.add(node)
                }

                node.addChildren(list, isLastNodes)
            } catch (cce: CancellationException) {
                throw cce
            } catch (t: Exception) {
                // Any other failure replaces the children with its message, or with a localized
                // fallback when the message is null.
                node.setErrorMessage(
                    t.message ?: DapClientMessages.i18n("debugger.variable.error.unknown")
                )
            }
        }

    }

}
