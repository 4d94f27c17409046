/*
 * Checks how a paused script is shown in the frames and variables views: the thread list, the
 * active stack, the frame's label and the layout of scopes. By default locals are inlined and
 * other scopes appear as groups. A frame view in the debugger settings can hide a scope or stop
 * inlining one.
 */
package dev.j_a.ide.dap.client.xdebug.view

import com.intellij.execution.Executor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.ui.SimpleColoredText
import com.intellij.xdebugger.impl.frame.XFramesView
import dev.j_a.ide.dap.api.DebugServerDebuggerSettings
import dev.j_a.ide.dap.api.DebugServerFrameView
import dev.j_a.ide.dap.client.ScriptSession
import example.ExampleRunProfile
import example.ExampleState
import example.expand
import example.frames
import example.variables
import org.eclipse.lsp4j.debug.Scope
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class DebugServerStackFrameTest {
    @Test
    fun `shows the threads, the frame at its position, the locals inlined and other scopes as groups`() {
        val s = ScriptSession("a = 1\nb = 2", 2).start()
        val context = s.paused()
        val stacks = XFramesView().await { context.computeExecutionStacks(it) }.stacks
        assertEquals(listOf("main"), stacks.map { it.displayName })
        // The single stack is also the active one.
        assertSame(stacks.single(), context.activeExecutionStack)

        val frame = frames(context).single()
        // The label is the file name, then the file name and 1-based line in parentheses.
        assertEquals("main.script (main.script:2)", SimpleColoredText().also(frame::customizePresentation).toString())
        val children = variables(frame).children
        assertEquals(listOf("a", "Arguments"), children.map { it.name })
        // Top-level code has no arguments, so that group expands to nothing.
        assertEquals(emptyList<Any>(), expand(children[1]).children)
    }

    @Test
    fun `hides the scopes that the frame view hides and groups those it does not inline`() {
        val frameView = object : DebugServerFrameView() {
            // Hides Arguments and inlines nothing, so Locals becomes a group and is the frame's
            // only child.
            override fun hideScope(scope: Scope) = scope.name == "Arguments"

            override fun showScopeInlined(scope: Scope) = false
        }
        val s = ScriptSession("a = 1\nb = 2", 2, profile = { path, support ->
            object : ExampleRunProfile(path, support) {
                override fun getState(executor: Executor, environment: ExecutionEnvironment) = object : ExampleState(environment, support) {
                    override val debuggerSettings = object : DebugServerDebuggerSettings() {
                        override val frameView = frameView
                    }
                }
            }
        }).start()

        val children = variables(frames(s.paused()).single()).children
        assertEquals(listOf("Locals"), children.map { it.name })
        assertEquals(listOf("a"), expand(children.single()).children.map { it.name })
    }
}
