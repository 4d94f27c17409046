/*
 * Receives Debug Adapter Protocol events and reverse requests from a debug server and turns them
 * into actions on an IntelliJ debugger session. init must run before any event arrives, because it
 * sets the lateinit process and configuration that nearly every handler reads; only output checks
 * for this. A mutex created locked lets a caller of waitForInitialized suspend until the server's
 * initialized event unlocks it. Stopped events build a suspend context, may evaluate a
 * breakpoint's log expression through the configuration, and report either a breakpoint hit or a
 * plain position to the session. startDebugging launches a nested session with a new client of
 * this class.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.application.EDT
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.api.IdeDebugProtocolClient
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.dap.client.dapClientLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.debug.BreakpointEventArguments
import org.eclipse.lsp4j.debug.CapabilitiesEventArguments
import org.eclipse.lsp4j.debug.ContinuedEventArguments
import org.eclipse.lsp4j.debug.ExitedEventArguments
import org.eclipse.lsp4j.debug.LoadedSourceEventArguments
import org.eclipse.lsp4j.debug.ModuleEventArguments
import org.eclipse.lsp4j.debug.OutputEventArguments
import org.eclipse.lsp4j.debug.OutputEventArgumentsCategory
import org.eclipse.lsp4j.debug.ProcessEventArguments
import org.eclipse.lsp4j.debug.ProgressStartEventArguments
import org.eclipse.lsp4j.debug.RunInTerminalResponse
import org.eclipse.lsp4j.debug.StartDebuggingRequestArguments
import org.eclipse.lsp4j.debug.StoppedEventArguments
import org.eclipse.lsp4j.debug.TerminatedEventArguments
import org.eclipse.lsp4j.debug.ThreadEventArguments

class DefaultIdeDebugProtocolClient : IdeDebugProtocolClient {
    /**
     * Created locked, so the first waitForInitialized suspends until initialized unlocks it. A
     * kotlinx Mutex is not reentrant, and unlocking it while it is unlocked throws, so a second
     * initialized event with no lock in between would fail.
     */
    private val initializedMutex = Mutex(true)
    private lateinit var debugProcess: DefaultXDebugProtocolProcess
    private lateinit var configuration: DebugServerConfiguration<*>

    override fun init(debugProcess: XDebugProtocolProcess, configuration: DebugServerConfiguration<*>) {
        // The cast throws ClassCastException for any other XDebugProtocolProcess, because the
        // handlers below use lineBreakpointHandler and outputToConsole from the concrete class.
        this.debugProcess = debugProcess as DefaultXDebugProtocolProcess
        this.configuration = configuration
    }

    /**
     * Returns while holding the lock and never releases it, so a later call waits for another
     * initialized event.
     */
    suspend fun waitForInitialized() {
        initializedMutex.lock()
    }

    override suspend fun initialized() {
        initializedMutex.unlock()
    }

    override suspend fun stopped(args: StoppedEventArguments) {
        dapClientLogger.debug("stopped: " + args.reason)
        // An error stop is only reported as a message, and no suspend context is built for it.
        if (args.reason == "error") {
            debugProcess.session.reportError(args.text ?: "Unknown error")
        } else {
            // The last argument is true only when the server sent allThreadsStopped as explicitly
            // false. A missing value gives false.
            val context = DebugServerSuspendContext(configuration, args.threadId, args.allThreadsStopped == false)
            // The context is updated before the log expression below reads its active stack.
            context.update()
            when (args.reason) {
                "breakpoint" -> {
                    // Ids the line breakpoint handler does not know are skipped. If the ids are
                    // absent or none of them match, the stop is reported as a position reached.
                    var reached = false
                    // Each known id is reported on its own with the same context. For example, ids
                    // [3, 7] where only 7 is known give one breakpointReached call, and ids [3]
                    // alone give positionReached.
                    for (breakpointId in args.hitBreakpointIds.orEmpty()) {
                        val breakpoint = debugProcess.lineBreakpointHandler.breakpointById(breakpointId) ?: continue
                        val logString = evaluateLogExpression(breakpoint, configuration, context)
                        debugProcess.session.breakpointReached(breakpoint, logString, context)
                        reached = true
                    }
                    if (!reached) debugProcess.session.positionReached(context)
                }
                else -> {
                    debugProcess.session.positionReached(context)
                }
            }
        }
    }

    private suspend fun evaluateLogExpression(
        breakpoint: XLineBreakpoint<XBreakpointProperties<*>>,
        configuration: DebugServerConfiguration<*>,
        context: DebugServerSuspendContext
    ): String? {
        // Returns null when the breakpoint has no log expression, when the context has no active
        // stack, or when the request yields no result.
        val logExpression = breakpoint.logExpressionObject ?: return null
        val stack = context.getActiveDebugServerStack() ?: return null
        return configuration.sendRequestAsync(LogExpressionEvaluation(stack, logExpression))?.result
    }

    override suspend fun continued(args: ContinuedEventArguments) {
        // The session is resumed on the EDT dispatcher rather than on the caller's coroutine
        // context.
        withContext(Dispatchers.EDT) {
            debugProcess.session.resume()
        }
    }

    override suspend fun exited(args: ExitedEventArguments) {
        dapClientLogger.debug("exited: " + args)
        // The exit code is written to the console before the session is stopped, so it appears
        // while the console is still attached.
        debugProcess.outputToConsole(
            "Process exited with code ${args.exitCode}", ConsoleViewContentType.SYSTEM_OUTPUT
        )
        debugProcess.session.stop()

    }

    override suspend fun terminated(args: TerminatedEventArguments?) {
        dapClientLogger.warn("terminated: " + args)

        // The arguments may be null and are only logged. The session is not stopped here, and
        // shutdown is left to the configuration.
        configuration.shutdown()
    }

    override suspend fun thread(args: ThreadEventArguments) {
        dapClientLogger.debug("thread: " + args)
    }

    override suspend fun output(args: OutputEventArguments) {
        // Telemetry maps to null and is dropped, and any unknown or missing category falls back to
        // normal output.
        val consoleViewContentType: ConsoleViewContentType? = when (args.category) {
            OutputEventArgumentsCategory.STDERR -> ConsoleViewContentType.ERROR_OUTPUT
            OutputEventArgumentsCategory.STDOUT -> ConsoleViewContentType.NORMAL_OUTPUT
            OutputEventArgumentsCategory.IMPORTANT -> ConsoleViewContentType.LOG_WARNING_OUTPUT
            OutputEventArgumentsCategory.TELEMETRY -> null
            OutputEventArgumentsCategory.CONSOLE -> ConsoleViewContentType.SYSTEM_OUTPUT
            else -> ConsoleViewContentType.NORMAL_OUTPUT
        }
        // Output can arrive before init. In that case it is dropped instead of throwing
        // UninitializedPropertyAccessException.
        if (consoleViewContentType != null && this::debugProcess.isInitialized) {
            debugProcess.outputToConsole(args.output, consoleViewContentType)
        }
    }

    override suspend fun breakpoint(args: BreakpointEventArguments) {
        dapClientLogger.debug("breakpoint: " + args)

        // The server's changed breakpoint is passed to the line breakpoint handler so that the
        // IDE's stored state follows it.
        debugProcess.lineBreakpointHandler.updateBreakpoint(args.breakpoint)
    }

    override suspend fun module(args: ModuleEventArguments) {
        dapClientLogger.debug("module: " + args)
    }

    override suspend fun loadedSource(args: LoadedSourceEventArguments) {
        dapClientLogger.debug("loadedSource: " + args)
    }

    override suspend fun process(args: ProcessEventArguments) {
        dapClientLogger.debug("process: " + args)
    }

    override suspend fun capabilities(args: CapabilitiesEventArguments) {
        dapClientLogger.debug("capabilities: " + args)
    }

    override suspend fun progressStart(args: ProgressStartEventArguments) {
        dapClientLogger.debug("progressStart: " + args)
    }

    override suspend fun progressUpdate(args: org.eclipse.lsp4j.debug.ProgressUpdateEventArguments) {
        dapClientLogger.debug("progressUpdate: " + args)
    }

    override suspend fun progressEnd(args: org.eclipse.lsp4j.debug.ProgressEndEventArguments) {
        dapClientLogger.debug("progressEnd: " + args)
    }

    override suspend fun invalidated(args: org.eclipse.lsp4j.debug.InvalidatedEventArguments) {
        dapClientLogger.debug("invalidated: " + args)

        // An invalidated event of any kind rebuilds every session view, whatever areas it names.
        debugProcess.session.rebuildViews()
    }

    override suspend fun memory(args: org.eclipse.lsp4j.debug.MemoryEventArguments) {
        dapClientLogger.debug("memory: " + args)
    }

    override fun runInTerminal(args: org.eclipse.lsp4j.debug.RunInTerminalRequestArguments): RunInTerminalResponse {
        dapClientLogger.debug("runInTerminal: " + args)

        // Always throws, so every runInTerminal request from the server fails.
        throw UnsupportedOperationException("runInTerminal")
    }

    override fun startDebugging(args: StartDebuggingRequestArguments) {
        dapClientLogger.debug("startDebugging: " + args)

        val server = configuration.server
        // Runs asynchronously in the server scope, so this method returns before the nested
        // session exists.
        server.serverScope.launch {
            val runProfileState = configuration.profileState

            // The copy keeps every other debuggee setting and replaces only the configuration with
            // the one the server sent.
            val newRunSettings = configuration.debuggeeSettings.copy(
                configuration = args.configuration
            )

            // The constructor reference gives the nested session its own client instance, with the
            // current configuration and process passed as its parent.
            val nestedConfiguration =
                runProfileState.startNewSession(
                    configuration,
                    ::DefaultIdeDebugProtocolClient,
                    debugProcess,
                    newRunSettings
                )

            // The nested session is registered only after startNewSession returns, and nothing is
            // added if that call throws.
            configuration.addNestedSession(nestedConfiguration)
        }

    }
}
