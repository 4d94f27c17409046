/*
 * Checks that the process turns the IDE's stepping and resume actions into adapter requests.
 * Against the example adapter it checks the line where each step pauses, then that stopping the
 * session ends the adapter process. Against a recording server it checks the thread id that each
 * request names.
 */
package dev.j_a.ide.dap.client.xdebug

import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.ScriptSession
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.debug.ContinueResponse
import org.eclipse.lsp4j.debug.ContinuedEventArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DefaultXDebugProtocolProcessTest {
    @Test
    fun `steps over, into and out, resumes, and follows a continued event`() {
        val s = ScriptSession("a = 1\nb = 2\nc = 3\nd = 4\ne = 5\nf = 6", 1, 5, 6).start()
        s.paused()
        val steps = listOf({ s.session.stepOver(false) }, s.session::stepInto, s.session::forceStepInto, s.session::stepOut)
        assertEquals(listOf(2, 3, 4, 5), steps.map { step -> step(); s.line(s.paused()) })
        runBlocking { s.client.continued(ContinuedEventArguments()) }
        assertEquals(6, s.line(s.paused()))
        s.session.stop()
        assertEquals("stopped", s.next())
        val adapter = s.process.processHandler!!
        val deadline = System.currentTimeMillis() + 10000
        // The adapter process may end after the stop event, so its termination is polled for up to
        // ten seconds.
        while (!adapter.isProcessTerminated && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertTrue(adapter.isProcessTerminated)
    }

    @Test
    fun `names the active thread in steps and resume, whether or not it alone is suspended`() {
        val s = ScriptSession("a = 1", 1).start()
        s.paused()
        val requests = LinkedBlockingQueue<Any>()
        // A JDK dynamic proxy implements the whole server interface. Every call records its first
        // argument and is answered at once: continue_ with a ContinueResponse, all others with
        // null.
        val server = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IDebugProtocolServer::class.java)) { _, method, args ->
            requests.put(args[0])
            CompletableFuture.completedFuture(if (method.name == "continue_") ContinueResponse() else null)
        } as IDebugProtocolServer
        // Copies the live configuration but swaps in the recording server, so the requests below
        // go to the proxy and not to the adapter.
        val recording = with(s.process.mainConfiguration) {
            DebugServerConfiguration(
                project, profileState, adapterSettings, debuggeeSettings, clientCapabilities, serverCapabilities,
                SuspendingDebugProtocolServer(server, this.server.serverScope), ideClient,
            )
        }
        val process = s.process
        for (onlyActiveThread in listOf(true, false)) {
            val context = DebugServerSuspendContext(recording, 7, onlyActiveThread)
            listOf(process::resume, process::startStepOver, process::startStepInto, process::startForceStepInto, process::startStepOut).forEach { it(context) }
            // Each request has its own argument type, so threadId is read by reflection. All five
            // must name thread 7, the context's thread, whether onlyActiveThread is true or false.
            val threadIds = List(5) { requests.poll(5, TimeUnit.SECONDS).let { it.javaClass.getMethod("getThreadId").invoke(it) } }
            assertEquals(List(5) { 7 }, threadIds)
        }
        // The recorded calls never reached the adapter, so the real session is still paused and is
        // resumed here.
        s.session.resume()
    }
}
