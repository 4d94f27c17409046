/*
 * Evaluates expressions in the top frame of a paused script. It checks the result's text, type and
 * children, the error message for an unknown name, and that a raw evaluate request answered with
 * an error gives null.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import dev.j_a.ide.dap.client.ScriptSession
import example.expand
import example.frames
import example.present
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.debug.EvaluateArguments
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class LanguageServerEvaluatorTest {
    @Test
    fun `evaluates an expression in the frame with the result's children, and reports an error answer`() {
        val s = ScriptSession("items = [1, 2]\nb = 2", 2).start()
        val frame = frames(s.paused()).first()
        fun evaluate(expression: String) = XValueNodeImpl(expression, frame).await { frame.evaluator!!.evaluate(expression, it, null) }

        val result = present(XValueNodeImpl("items", evaluate("items").result!!))
        assertEquals(listOf("[1, 2]", "list", true), listOf(result.text, result.type, result.hasChildren))
        assertEquals(listOf("1", "2"), expand(result).children.map { present(it).text })
        // The adapter's message appears after the "Evaluation failed: " prefix.
        assertEquals("Evaluation failed: unknown name: nosuch", evaluate("nosuch").errorMessage)
        // sendRequestAsync gives null rather than throwing when the adapter answers with an error.
        assertNull(runBlocking { s.process.mainConfiguration.sendRequestAsync { it.evaluate(EvaluateArguments().also { it.expression = "nosuch" }) } })
    }
}
