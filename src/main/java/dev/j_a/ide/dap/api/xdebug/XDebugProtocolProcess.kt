package dev.j_a.ide.dap.api.xdebug

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import dev.j_a.ide.dap.api.DebugServerConfiguration

/**
 * The IDE's debug process for debuggees run by debug adapters.
 */
abstract class XDebugProtocolProcess(session: XDebugSession) : XDebugProcess(session) {
    /** Joins a child debuggee, started by the startDebugging request, to this process. */
    abstract suspend fun initializeNewSession(newConfiguration: DebugServerConfiguration<*>)

    /**
     * Writes message to this debug process's console in contentType.
     */
    abstract fun outputToConsole(message: String, contentType: ConsoleViewContentType)
}
