package dev.j_a.ide.dap.api

import com.intellij.icons.AllIcons
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import dev.j_a.ide.dap.api.xdebug.editor.DebugServerDefaultEditorsProvider
import javax.swing.Icon
import org.eclipse.lsp4j.debug.Scope
import org.eclipse.lsp4j.debug.ScopePresentationHint
import org.eclipse.lsp4j.debug.StackFrameFormat
import org.eclipse.lsp4j.debug.Variable
import org.eclipse.lsp4j.debug.VariablePresentationHint

/**
 * How the debugger shows what an adapter reports. Each part has plain defaults that an embedding
 * plugin may override.
 */
open class DebugServerDebuggerSettings {
    /**
     * Each call gives a new provider.
     */
    open fun createEditorsProvider(): XDebuggerEditorsProvider = DebugServerDefaultEditorsProvider()

    open val valueRendering = DebugServerValueRendering()

    open val variableRendering = DebugServerVariableRendering()

    open val frameView = DebugServerFrameView()
}

/**
 * How results of evaluations are shown.
 */
open class DebugServerValueRendering {
    /**
     * The hint is ignored, so every result gets the same icon.
     */
    open fun getIcon(hint: VariablePresentationHint): Icon? = AllIcons.Debugger.Value

    open fun getTypeName(type: String?): String? = type
}

/**
 * How variables are shown: strings and numbers by their type names, other values as the adapter
 * gives them.
 */
open class DebugServerVariableRendering {
    open fun getIcon(variable: Variable): Icon? = AllIcons.Debugger.Value

    open fun getTypeName(variable: Variable): String? = variable.type

    /**
     * The match ignores case, so "String" and "STR" count. A null type never matches.
     */
    open fun isStringVariableType(variable: Variable): Boolean = variable.type?.lowercase() in setOf("string", "str")

    /**
     * Only these four names count: "Integer" or "long" are not numeric here.
     */
    open fun isNumericVariableType(variable: Variable): Boolean =
        variable.type?.lowercase() in setOf("number", "int", "float", "double")

    open fun renderVariableValue(renderer: XValuePresentation.XValueTextRenderer, variable: Variable) {
        // The adapter's value text is shown as is, with no quotes added.
        renderer.renderValue(variable.value)
    }
}

/**
 * How frames, their scopes and their variables are shown.
 */
open class DebugServerFrameView {
    /** The format asked for in stackTrace requests; null leaves it to the adapter. */
    open val stackFrameFormat: StackFrameFormat? = null

    /**
     * No scope is hidden unless this is overridden.
     */
    open fun hideScope(scope: Scope): Boolean = false

    /** The variables of the locals scope are shown in the frame itself; other scopes become groups. */
    open fun showScopeInlined(scope: Scope): Boolean = scope.presentationHint == ScopePresentationHint.LOCALS

    /**
     * Scope groups start collapsed.
     */
    open fun showScopeExpandedByDefault(scope: Scope): Boolean = false

    open fun isRestoreScopeExpansion(scope: Scope): Boolean = true

    open fun getScopeGroupIcon(scope: Scope): Icon? = null

    open fun getScopeComment(scope: Scope): String? = null

    open fun showEvaluateOnDemand(variable: Variable): Boolean = true

    open fun isSetExpressionSupported(variable: Variable): Boolean = true

    open fun isSetVariableSupported(variable: Variable): Boolean = true
}
