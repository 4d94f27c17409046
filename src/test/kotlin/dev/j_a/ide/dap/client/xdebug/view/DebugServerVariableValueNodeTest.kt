/*
 * Checks how adapter variables appear in the tree: text, type, icon, children, full value and
 * declaration line. It checks setting a value through setExpression when the adapter supports it
 * and through setVariable otherwise, and reporting a refusal. Nodes built straight from protocol
 * Variables show how values are rendered and which modifier a variable gets.
 */
package dev.j_a.ide.dap.client.xdebug.view

import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import dev.j_a.ide.dap.client.ScriptSession
import dev.j_a.ide.dap.client.xdebug.view.variable.DebugProtocolVariableExpressionModifier
import dev.j_a.ide.dap.client.xdebug.view.variable.DebugProtocolVariableValueModifier
import dev.j_a.ide.dap.client.xdebug.view.variable.DebugServerVariableValueNode
import example.expand
import example.frames
import example.present
import example.variables
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.Variable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class DebugServerVariableValueNodeTest {
    @Test
    fun `shows a variable with its type, icon, children, full value and declaration`() {
        val s = ScriptSession("n = 1\nitems = [1, \"two\"]\nb = 2", 3).start()
        // Index 1 is items; n comes first.
        val items = present(variables(frames(s.paused()).first()).children[1])

        assertEquals(listOf("[1, \"two\"]", "list", true), listOf(items.text, items.type, items.hasChildren))
        assertNotNull(items.icon)
        assertEquals(listOf("1", "\"two\""), expand(items).children.map { present(it).text })
        assertEquals("[1, \"two\"]", items.await { items.fullValueEvaluator!!.startEvaluation(it) }.fullValue)
        assertEquals(1, items.await { (items.container as XValue).computeSourcePosition(it) }.sourcePosition!!.line)
    }

    @Test
    fun `sets a value by setExpression, or by setVariable without it, and reports a refused value`() {
        val s = ScriptSession("a = 1\nb = 2", 2).start()
        val frame = frames(s.paused()).first()
        fun a() = variables(frame).children.first()
        fun set(value: String) = a().let { node -> node.await { (node.container as XValue).modifier!!.setValue(XExpressionImpl.fromText(value), it) } }

        // The adapter refuses an unknown name. The node stays unmodified and reports the adapter's
        // message after the prefix.
        val refused = set("nosuch")
        assertEquals(false to "Unable to set the value: unknown name: nosuch", refused.modified to refused.errorMessage)
        assertEquals(true to "5", set("5").modified to present(a()).text)
        // With setExpression off, the next change must go through setVariable; the new text shows
        // either way.
        s.process.mainConfiguration.serverCapabilities.supportsSetExpression = false
        assertEquals(true to "7", set("7").modified to present(a()).text)
    }

    @Test
    fun `renders strings, numbers, other and unset values, and takes the modifier that the adapter supports`() {
        val s = ScriptSession("a = 1", 1).start()
        s.paused()
        // Builds a node without asking the adapter. The value is left unset when null, and a
        // variablesReference above 0 marks the variable as having children, as the Debug Adapter
        // Protocol defines.
        fun node(type: String?, value: String?, evaluateName: String? = null, children: Int = 0) =
            DebugServerVariableValueNode(s.process.mainConfiguration, StackFrame(), Variable().also {
                it.name = "v"
                it.type = type
                value?.let { v -> it.value = v }
                it.evaluateName = evaluateName
                it.variablesReference = children
            }, 1)

        val rendered = listOf(node("str", "\"s\""), node("int", "1"), node("list", "[]"), node(null, null)).map { present(XValueNodeImpl("v", it)) }
        // str renders as a string and int as a number, a list as a plain value, and a variable
        // with no type or value as a symbol.
        assertEquals(listOf("DEFAULT_STRING", "number", "value", "symbol"), rendered.map { it.renderedAs })
        assertEquals("unset", rendered.last().text)
        // This string gets no full-value evaluator, unlike the list in the first test.
        assertNull(rendered[0].fullValueEvaluator)
        // With an evaluateName the node edits through an expression, without one through the
        // variable itself, and with children it gets no modifier.
        assertEquals(DebugProtocolVariableExpressionModifier::class, node("int", "1", "v", 2).modifier!!::class)
        assertEquals(DebugProtocolVariableValueModifier::class, node("int", "1").modifier!!::class)
        assertNull(node("list", "[]", children = 2).modifier)
        s.session.resume()
    }
}
