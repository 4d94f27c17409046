/*
 * Draws a debug-server variable's value and type in the debugger tree and in compact views, using
 * the rendering rules from the run profile's debugger settings. Both renderValue overloads lead to
 * the same logic, and the node passed to the compact one is ignored.
 */
package dev.j_a.ide.dap.client.xdebug.view.variable

import com.intellij.openapi.editor.DefaultLanguageHighlighterColors
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import com.intellij.xdebugger.impl.evaluate.XValueCompactPresentation
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl

import dev.j_a.ide.dap.api.DebugServerConfiguration

import org.eclipse.lsp4j.debug.Variable

class DebugServerVariablePresentation(
    private val configuration: DebugServerConfiguration<*>,
    private val variable: Variable
) : XValuePresentation(), XValueCompactPresentation {

    override fun renderValue(renderer: XValueTextRenderer, node: XValueNodeImpl?) =
        this.renderValue(renderer)

    override fun renderValue(renderer: XValueTextRenderer) {

        val value = this.variable.value

        // A variable with no value shows the special symbol unset instead of an empty string.
        if (value == null) {
            renderer.renderSpecialSymbol("unset")
        } else {
            val variableRendering = this.configuration.profileState.debuggerSettings.variableRendering

            // The string check comes first, so a type that both checks accept is highlighted as a
            // string. Anything neither check accepts goes to the settings' own renderer.
            when {
                variableRendering.isStringVariableType(this.variable) ->
                    renderer.renderValue(value, DefaultLanguageHighlighterColors.STRING)

                variableRendering.isNumericVariableType(this.variable) ->
                    renderer.renderNumericValue(value)

                else -> variableRendering.renderVariableValue(renderer, this.variable);
            }

        }
    }

    /**
     * The type label is computed by the same settings object instead of being read straight from
     * the variable.
     */
    override fun getType(): String? =
        this.configuration.profileState.debuggerSettings.variableRendering.getTypeName(this.variable)
}
