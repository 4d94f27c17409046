/*
 * Drives the IDE-side protocol client directly by handing it adapter events, and checks how each
 * shows in the session. Stopped events give reached breakpoints with their log values, errors or
 * plain pauses. Output goes to the console by content type, invalidated rebuilds the views, exited
 * stops the session and terminated ends the server scope. It also checks that runInTerminal is
 * refused, and that a spawn in the script starts a child configuration carrying the parent's
 * capabilities and breakpoints.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import dev.j_a.ide.dap.api.DebugProtocolClientAdapter
import dev.j_a.ide.dap.client.ScriptSession
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.eclipse.lsp4j.debug.ExitedEventArguments
import org.eclipse.lsp4j.debug.InvalidatedEventArguments
import org.eclipse.lsp4j.debug.OutputEventArguments
import org.eclipse.lsp4j.debug.RunInTerminalRequestArguments
import org.eclipse.lsp4j.debug.StoppedEventArguments
import org.eclipse.lsp4j.debug.TerminatedEventArguments
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertInstanceOf
import org.junit.jupiter.api.Assertions.assertNotSame
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class DefaultIdeDebugProtocolClientTest {
    /**
     * Sends a stopped event for thread 1 as the adapter would. hitBreakpointIds stays null, not an
     * empty array, when no ids are given; runBlocking is needed because the client's handlers
     * suspend.
     */
    private fun ScriptSession.stopped(reason: String, vararg ids: Int, text: String? = null) = runBlocking {
        client.stopped(StoppedEventArguments().also {
            it.reason = reason
            it.threadId = 1
            it.hitBreakpointIds = ids.toTypedArray().takeIf { ids.isNotEmpty() }
            it.text = text
        })
    }

    @Test
    fun `reports a known breakpoint with its log expression, other stops as positions, and error stops`() {
        val s = ScriptSession("a = 1\nb = 2\nc = 3", 2)
        // Set before start, so the expression is sent with the first breakpoint request.
        s.breakpoints[0].logExpressionObject = XExpressionImpl.fromText("a")
        s.start()
        s.paused()
        assertEquals(listOf(s.breakpoints[0] to "1"), s.session.reachedBreakpoints.map { it.key to it.value })

        s.session.stepOver(false)
        assertEquals(3, s.line(s.paused()))
        s.stopped("error", text = "boom")
        assertEquals(listOf("boom"), s.session.errors)
        // breakpoint stops that name no known breakpoint still stop the session
        s.stopped("breakpoint")
        assertEquals("paused", s.next())
        s.stopped("breakpoint", 99)
        assertEquals("paused", s.next())
        assertEquals(1, s.session.reachedBreakpoints.size)
    }

    @Test
    fun `prints output by category, stops the session, shuts the configuration down, rebuilds views, and refuses runInTerminal`() {
        val s = ScriptSession("print \"out\"\nb = 2", 2).start()
        s.paused()
        // telemetry is sent but missing from the expected console lines below, so it is not
        // printed; each other category gains a trailing newline.
        for (category in listOf("stderr", "important", "telemetry", "console")) {
            runBlocking { s.client.output(OutputEventArguments().also { it.category = category; it.output = category }) }
        }
        runBlocking { s.client.invalidated(InvalidatedEventArguments()) }
        assertEquals(1, s.session.viewsRebuilt)
        // runInTerminal is called through an adapter over the client and the server scope, which
        // returns a future. The refusal surfaces as a ResponseErrorException wrapped in the
        // ExecutionException thrown by get.
        val answer = DebugProtocolClientAdapter(s.client, s.process.mainConfiguration.server.serverScope).runInTerminal(RunInTerminalRequestArguments())
        assertInstanceOf(ResponseErrorException::class.java, assertThrows<ExecutionException> { answer.get() }.cause)

        // handed in directly: the session's stop ends the adapter, which may drop its own terminated
        runBlocking { s.client.exited(ExitedEventArguments().also { it.exitCode = 0 }) }
        assertEquals("stopped", s.next())
        // The debuggee's own output comes first. stderr maps to error output, important to warning
        // output, and console and the exit line to system output.
        assertEquals(
            listOf(
                "out\n" to ConsoleViewContentType.NORMAL_OUTPUT,
                "stderr\n" to ConsoleViewContentType.ERROR_OUTPUT,
                "important\n" to ConsoleViewContentType.LOG_WARNING_OUTPUT,
                "console\n" to ConsoleViewContentType.SYSTEM_OUTPUT,
                "Process exited with code 0\n" to ConsoleViewContentType.SYSTEM_OUTPUT,
            ),
            (s.session.consoleView as ConsoleViewImpl).printed.map { it.key to it.value },
        )
        // terminated shuts the configuration down, which cancels the server scope
        runBlocking { s.client.terminated(TerminatedEventArguments()) }
        // join waits for the server scope's job to complete, and withTimeout fails the test after
        // ten seconds if terminated did not end it.
        runBlocking { withTimeout(10000) { s.process.mainConfiguration.server.serverScope.coroutineContext.job.join() } }
    }

    @Test
    fun `starts a child session with the parent's settings and the known breakpoints`() {
        val s = ScriptSession("spawn child.script\nb = 2", 2)
        // Set before start, so it can only reach the child session through the known breakpoints.
        val child = s.breakpoint(s.write("child.script", "x = 1\ny = 2"), 2)
        s.start()
        s.paused()
        // The second pause is the one in the child and the one checked; the first is discarded.
        val context = s.paused()

        val parent = s.process.mainConfiguration
        assertNotSame(parent, context.configuration)
        // The child's program setting is the absolute path of child.script in the same folder.
        assertEquals(s.folder.resolve("child.script").toString(), context.configuration.debuggeeSettings.configuration["program"])
        assertEquals(parent.clientCapabilities, context.configuration.clientCapabilities)
        assertEquals(2, s.line(context))
        assertEquals(child, s.session.reachedBreakpoints.last().key)
    }
}
