/*
 * Runs a script whose state customizes the initialize arguments. It checks that those values reach
 * the client capabilities sent to the adapter and that line numbers are converted with them. It
 * also checks that the debuggee's output and exit code reach the console, and that the runner
 * declines the Run executor.
 */
package dev.j_a.ide.dap.client.runConfiguration

import com.intellij.execution.Executor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import dev.j_a.ide.dap.client.ScriptSession
import example.ExampleRunProfile
import example.ExampleState
import example.ExampleSupport
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DebugServerProgramRunnerTest {
    @Test
    fun `starts the adapter with the client capabilities that the state customized, and launches the debuggee`() {
        val s = ScriptSession("print \"hi\"\nb = 2", 2, profile = { path, support ->
            object : ExampleRunProfile(path, support) {
                override fun getState(executor: Executor, environment: ExecutionEnvironment) = object : ExampleState(environment, support) {
                    override fun customize(arguments: InitializeRequestArguments) {
                        arguments.locale = "xx-YY"
                        // Turning off 1-based lines makes the check below depend on the client
                        // shifting the adapter's lines.
                        arguments.linesStartAt1 = false
                    }
                }
            }
        }).start()
        // lines are converted by what was sent in initialize
        assertEquals(2, s.line(s.paused()))
        s.session.resume()
        assertEquals("stopped", s.next())

        val capabilities = s.process.mainConfiguration.clientCapabilities
        // Only locale and linesStartAt1 come from the override; the other four values come from
        // outside the state's customize.
        assertEquals(listOf("dev.j_a.dap.client", "script", "xx-YY", false, true, "path"), with(capabilities) {
            listOf(clientID, adapterID, locale, linesStartAt1, columnsStartAt1, pathFormat)
        })
        assertTrue(capabilities.supportsStartDebuggingRequest && !capabilities.supportsRunInTerminalRequest)
        assertEquals("hi\nProcess exited with code 0\n", (s.session.consoleView as ConsoleViewImpl).text)
        // canRun refuses the Run executor id even for a profile that it can debug.
        assertFalse(DebugServerProgramRunner<IDebugProtocolServer>().canRun("Run", ExampleRunProfile(s.folder, ExampleSupport())))
    }
}
