package dev.j_a.ide.dap.api

import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.dap.client.dapClientLogger
import dev.j_a.ide.dap.client.xdebug.DefaultIdeDebugProtocolClient
import dev.j_a.ide.dap.kotlin.services.SuspendingDebugProtocolServer
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.launch.DSPLauncher
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * The state of a run configuration that is debugged through a debug adapter. The embedding plugin
 * gives the adapter's command line; this state starts the adapter and, over the Debug Adapter
 * Protocol, the debuggee.
 */
abstract class DebugServerRunProfileState(
    val environment: ExecutionEnvironment,
    val serverSupport: DebugServerSupport,
) : RunProfileState {
    open val debuggerSettings = DebugServerDebuggerSettings()

    /** The command line of the adapter, which speaks DAP over its stdin and stdout. */
    abstract fun getAdapterCommandLine(): List<String>

    /** Changes the client capabilities before they are sent in initialize. */
    open fun customize(arguments: InitializeRequestArguments) {}

    fun startDebugAdapter(): DebugServerAdapterSettings {
        val commandLine = getAdapterCommandLine()
        // stderr is inherited rather than piped, so it stays out of the DAP stream on stdout and
        // cannot fill an unread pipe. An empty or unrunnable command throws here.
        val process = ProcessBuilder(commandLine).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        // inputStream is the adapter's stdout, which is read, and outputStream its stdin, which is
        // written.
        return DebugServerAdapterSettings(process.inputStream, process.outputStream, OSProcessHandler(process, commandLine.joinToString(" ")))
    }

    /**
     * Connects to the adapter, initializes it and sends the launch (or attach) request. Its answer
     * is not awaited, as some adapters give it only after configurationDone: this returns once the
     * adapter sent the initialized event, so that the session can set the breakpoints.
     */
    suspend fun startDebuggee(
        adapterSettings: DebugServerAdapterSettings,
        debuggeeSettings: DebugServerDebuggeeSettings,
        clientCapabilities: InitializeRequestArguments,
        clientSupplier: () -> IdeDebugProtocolClient,
        attach: Boolean,
    ): DebugServerConfiguration<IDebugProtocolServer> {
        val projectScope = LifecycleService.projectScope(environment.project)
        // The scope is a child of the project's job, so it ends with the project. SupervisorJob
        // keeps one failed request from cancelling the others.
        val serverScope = CoroutineScope(SupervisorJob(projectScope.coroutineContext.job) + Dispatchers.Default)
        val ideClient = clientSupplier()
        val launcher = DSPLauncher.createClientLauncher(
            DebugProtocolClientAdapter(ideClient, serverScope), adapterSettings.adapterInput, adapterSettings.adapterOutput
        )
        // Listening must start before initialize, or its answer is never read.
        launcher.startListening()
        val server = SuspendingDebugProtocolServer(launcher.remoteProxy, serverScope)
        // A null answer is treated as no capabilities.
        val serverCapabilities = server.initialize(clientCapabilities) ?: Capabilities()
        val configuration = DebugServerConfiguration(
            environment.project, this, adapterSettings, debuggeeSettings, clientCapabilities, serverCapabilities, server, ideClient
        )
        val request = debuggeeSettings.configuration
        // The future is not awaited here; see the function comment.
        val started = if (attach) launcher.remoteProxy.attach(request) else launcher.remoteProxy.launch(request)
        // Only DefaultIdeDebugProtocolClient is waited on. Any other client yields null at once,
        // without waiting for the initialized event.
        val initialized = serverScope.async { (ideClient as? DefaultIdeDebugProtocolClient)?.waitForInitialized() }
        started.exceptionally { error ->
            dapClientLogger.warn("The debug adapter did not start the debuggee", error)
            // A failed launch cancels the wait, so await below throws instead of hanging.
            initialized.cancel("The debug adapter did not start the debuggee", error)
            null
        }
        initialized.await()
        return configuration
    }

    /**
     * Starts a child debuggee that the adapter of [parent] asked for, with a new adapter and the
     * parent's client capabilities, and joins it to [debugProcess].
     */
    suspend fun startNewSession(
        parent: DebugServerConfiguration<*>,
        clientSupplier: () -> IdeDebugProtocolClient,
        debugProcess: XDebugProtocolProcess,
        debuggeeSettings: DebugServerDebuggeeSettings,
    ): DebugServerConfiguration<IDebugProtocolServer> {
        // Each child gets its own adapter process and is always launched, never attached.
        val configuration = startDebuggee(startDebugAdapter(), debuggeeSettings, parent.clientCapabilities, clientSupplier, false)
        debugProcess.initializeNewSession(configuration)
        // The client is given the process and configuration before configurationDone is sent.
        configuration.ideClient.init(debugProcess, configuration)
        // configurationDone is sent only when the adapter declared support for it.
        if (configuration.serverCapabilities.supportsConfigurationDoneRequest == true) {
            configuration.server.configurationDone(ConfigurationDoneArguments())
        }
        return configuration
    }
}
