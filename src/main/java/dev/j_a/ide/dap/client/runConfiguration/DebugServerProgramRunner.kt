/*
 * Starts a debug adapter and debuggee for a run profile launched with the Debug executor, then
 * shows them as an IDE debugger session. execute saves all documents first. In a coroutine on the
 * project scope it then starts the adapter, builds and customizes the initialize arguments and
 * starts the debuggee. Finally it opens the XDebugger session on the EDT with a process that wraps
 * that debuggee. The session's content descriptor reaches the platform through toPromise, whose
 * promise does not log its own errors.
 */
package dev.j_a.ide.dap.client.runConfiguration

import com.intellij.DynamicBundle
import com.intellij.execution.configurations.RunProfile
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.runners.AsyncProgramRunner
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.application.ApplicationInfo
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.search.ExecutionSearchScopes
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugProcessStarter
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import dev.j_a.ide.dap.api.DebugServerRunProfileState
import dev.j_a.ide.dap.api.IdeDebugProtocolClient
import dev.j_a.ide.dap.client.xdebug.DefaultIdeDebugProtocolClient
import dev.j_a.ide.dap.client.xdebug.DefaultXDebugProtocolProcess
import dev.j_a.ide.lsp.UniquePluginId
import dev.j_a.ide.lsp.lifecycle.LifecycleService
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.eclipse.lsp4j.debug.InitializeRequestArguments
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer
import org.jetbrains.concurrency.Promise

/**
 * A [ProgramRunner] that is compatible with the [DebugServerRunProfileState].
 *
 * This class inflates the [DebugServerRunProfileState] such that the server is started
 * and an IDE-compatible XDebugProcess is returned.
 *
 * @see DefaultIdeDebugProtocolClient
 * @see DefaultXDebugProtocolProcess
 */

open class DebugServerProgramRunner<T : IDebugProtocolServer> :
    AsyncProgramRunner<LanguageServerDebugRunnerSettings>() {

    override fun getRunnerId(): String = UniquePluginId.create("dev.j_a.dap.debugProgramRunner")

    /**
     * Accepts only debug runs of profiles that can create launch settings, which lets execute cast
     * the profile without a check.
     */
    override fun canRun(executorId: String, profile: RunProfile): Boolean =
        executorId == DefaultDebugExecutor.EXECUTOR_ID && profile is DebugServerAwareRunProfile

    @ExperimentalCoroutinesApi
    override fun execute(
        environment: ExecutionEnvironment,
        state: RunProfileState,
    ): Promise<RunContentDescriptor?> {
        // Smart cast: a state of any other type throws ClassCastException here, before anything is
        // started.
        state as DebugServerRunProfileState
        val debuggeeSettings =
            (environment.runProfile as DebugServerAwareRunProfile).createLaunchSettings()
        // Writes editor contents to disk so the adapter and debuggee read the same files the user
        // sees.
        FileDocumentManager.getInstance().saveAllDocuments()
        return LifecycleService.projectScope(environment.project).async {
            val configuration = state.startDebugAdapter()
            val arguments = createDefaultClientCapabilities(state.serverSupport.id)
            // Customization runs after the defaults are filled in, so the state can override any
            // of them.
            state.customize(arguments)
            val clientSupplier: () -> IdeDebugProtocolClient =
                { DefaultIdeDebugProtocolClient() }
            val debuggee =
                state.startDebuggee(configuration, debuggeeSettings, arguments, clientSupplier, false)
            // Only starting the session runs on the EDT; the adapter and debuggee startup above
            // stays off it.
            withContext(Dispatchers.EDT) {
                XDebuggerManager
                    .getInstance(environment.project)
                    .startSession(
                        environment,
                        object : XDebugProcessStarter() {
                            // Called by the platform with the new session; it creates a console
                            // limited to this run profile's execution scope for the process
                            // output.
                            override fun start(session: XDebugSession): XDebugProcess {
                                val consoleView = TextConsoleBuilderFactory
                                    .getInstance()
                                    .createBuilder(
                                        environment.project,
                                        ExecutionSearchScopes.executionScope(environment.project, environment.runProfile),
                                    )
                                    .console
                                return DefaultXDebugProtocolProcess(session, debuggee, consoleView)
                            }
                        },
                    )
                    .runContentDescriptor
            }
        }.toPromise()
    }

    /**
     * Defaults for the DAP initialize request; adapterId is passed through unchanged, and with an
     * English (United States) IDE locale the locale field becomes "en-US".
     */
    internal fun createDefaultClientCapabilities(adapterId: String): InitializeRequestArguments =
        InitializeRequestArguments().apply {
            val ideName = ApplicationInfo.getInstance().versionName
            val ideVersion = ApplicationInfo.getInstance().fullVersion
            clientID = "dev.j_a.dap.client"
            clientName = "DAP client 0.2.1.243 ($ideName $ideVersion)"
            this.adapterID = adapterId
            linesStartAt1 = true
            columnsStartAt1 = true
            locale = DynamicBundle.getLocale().toLanguageTag()
            // Paths are exchanged as plain file system paths rather than URIs.
            pathFormat = "path"
            supportsVariableType = true
            supportsInvalidatedEvent = true
            supportsStartDebuggingRequest = true
            // not supported
            supportsVariablePaging = false
            supportsArgsCanBeInterpretedByShell = false
            supportsMemoryEvent = false
            supportsMemoryReferences = false
            supportsProgressReporting = false
            supportsRunInTerminalRequest = false
        }
}

@ExperimentalCoroutinesApi
internal fun <T> Deferred<T>.toPromise(): Promise<T> {
    val promise = AsyncPromiseWithoutLogError<T>()
    // A cancelled coroutine also arrives here with a throwable and rejects the promise; with no
    // throwable the job completed normally, so getCompleted returns its value.
    invokeOnCompletion { throwable ->
        if (throwable != null) {
            promise.setError(throwable)
        }
        else {
            promise.setResult(getCompleted())
        }
    }
    return promise
}
