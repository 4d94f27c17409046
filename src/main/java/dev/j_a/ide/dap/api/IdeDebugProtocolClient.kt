package dev.j_a.ide.dap.api

import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import org.eclipse.lsp4j.debug.*

/**
 * The IDE's side of a debug adapter connection. Events are handed to it one at a time, in the
 * order they arrive; the reverse requests are answered from its functions, and an exception
 * becomes an error answer.
 */
interface IdeDebugProtocolClient {
    /** Called once the session of [debugProcess] is initialized, before configurationDone is sent. */
    fun init(debugProcess: XDebugProtocolProcess, configuration: DebugServerConfiguration<*>)

    // These run one at a time, so a long suspension delays every later event.
    suspend fun initialized()
    suspend fun stopped(args: StoppedEventArguments)
    suspend fun continued(args: ContinuedEventArguments)
    suspend fun exited(args: ExitedEventArguments)
    suspend fun terminated(args: TerminatedEventArguments?)
    suspend fun thread(args: ThreadEventArguments)
    suspend fun output(args: OutputEventArguments)
    suspend fun breakpoint(args: BreakpointEventArguments)
    suspend fun module(args: ModuleEventArguments)
    suspend fun loadedSource(args: LoadedSourceEventArguments)
    suspend fun process(args: ProcessEventArguments)
    suspend fun capabilities(args: CapabilitiesEventArguments)
    suspend fun progressStart(args: ProgressStartEventArguments)
    suspend fun progressUpdate(args: ProgressUpdateEventArguments)
    suspend fun progressEnd(args: ProgressEndEventArguments)
    suspend fun invalidated(args: InvalidatedEventArguments)
    suspend fun memory(args: MemoryEventArguments)
    // This is answered on the connection's reader thread, so it must not wait for an answer from
    // the same adapter. An exception becomes an error answer.
    fun runInTerminal(args: RunInTerminalRequestArguments): RunInTerminalResponse
    // Returning normally sends a success answer.
    fun startDebugging(args: StartDebuggingRequestArguments)
}
