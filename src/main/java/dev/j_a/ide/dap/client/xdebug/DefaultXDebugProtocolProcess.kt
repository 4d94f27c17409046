/*
 * Connects an IntelliJ debug session to a Debug Adapter Protocol server. It gives the IDE a
 * console, an editors provider, the adapter's process handler and one line-breakpoint handler, and
 * turns resume and step actions into DAP requests. Each action is sent through the configuration
 * held by the DebugServerSuspendContext, aimed at its active thread. When the session is
 * initialized, the IDE client is set up first, and only then is configurationDone sent. The
 * handler's breakpoints are replayed into each new configuration.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider
import com.intellij.xdebugger.frame.XSuspendContext
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.api.xdebug.XDebugProtocolProcess
import dev.j_a.ide.dap.client.dapClientLogger
import dev.j_a.ide.dap.client.xdebug.breakpoint.DebugServerLineBreakpointHandler
import dev.j_a.ide.dap.client.xdebug.breakpoint.DebugServerLineBreakpoints
import dev.j_a.ide.dap.client.xdebug.breakpoint.lineBreakpoint.DebugServerLineBreakpointType
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments
import org.eclipse.lsp4j.debug.ContinueArguments
import org.eclipse.lsp4j.debug.StepInArguments

/**
 * Default [XDebugProtocolProcess] implementation.
 */
class DefaultXDebugProtocolProcess(
  session: XDebugSession,
  val mainConfiguration: DebugServerConfiguration<*>,
  private val console: ConsoleView,
) : XDebugProtocolProcess(session) {

  /**
   * Built on first use from the profile's debugger settings, not when the process is constructed.
   */
  private val dapEditorsProvider: XDebuggerEditorsProvider by lazy {
    mainConfiguration.profileState.debuggerSettings.createEditorsProvider()
  }
  /**
   * Shared state: initializeNewSession reads its breakpoints and passes its status callback along,
   * and it is the only handler returned to the IDE.
   */
  internal val lineBreakpointHandler: DebugServerLineBreakpointHandler =
    DebugServerLineBreakpointHandler(this, DebugServerLineBreakpointType::class.java)

  override fun createConsole(): ExecutionConsole = console

  /**
   * Sets the breakpoints known to this process in the new configuration.
   */
  override suspend fun initializeNewSession(newConfiguration: DebugServerConfiguration<*>) {
    // Every known breakpoint goes to the new configuration, and the callback lets the handler
    // update each breakpoint's status from that configuration's replies.
    DebugServerLineBreakpoints.setBreakpoints(
      newConfiguration,
      lineBreakpointHandler.allBreakpoints(),
      lineBreakpointHandler::updateBreakpointStatus,
    )
  }

  /**
   * The adapter settings supply the handler, and no process is started here.
   */
  override fun doGetProcessHandler(): ProcessHandler? = mainConfiguration.adapterSettings.adapterProcessHandler

  override fun getEditorsProvider(): XDebuggerEditorsProvider = dapEditorsProvider

  override fun getBreakpointHandlers(): Array<XBreakpointHandler<*>> =
    arrayOf(lineBreakpointHandler)

  override fun sessionInitialized() {
    // Runs before configurationDone so the IDE client is ready for whatever the adapter sends once
    // configuration ends.
    mainConfiguration.ideClient.init(this, mainConfiguration)

    // DAP servers that do not advertise this capability are not sent configurationDone.
    if (mainConfiguration.serverCapabilities.supportsConfigurationDoneRequest) {
      mainConfiguration.sendRequest { it.configurationDone(ConfigurationDoneArguments()) }
    }
  }

  // pausing is not supported, so this does nothing
  override fun startPausing() {}

  override fun resume(context: XSuspendContext?) {
    // A null context is ignored here, whereas the step methods below throw for null because null
    // is never a DebugServerSuspendContext.
    if (context == null) return
    if (context !is DebugServerSuspendContext) {
      throw IllegalArgumentException("Invalid suspend context $context")
    }

    context.configuration.sendRequest {
      it.continue_(ContinueArguments().apply {
        // The active thread is named whenever its id is known: DAP requires a thread, and an
        // unset id would go out as thread 0. The adapter resumes the other threads as well.
        if (context.activeThreadId != null) {
          threadId = context.activeThreadId
        }
      })
    }
  }

  override fun startStepInto(context: XSuspendContext?) {
    if (context !is DebugServerSuspendContext) {
      throw IllegalArgumentException("Invalid suspend context $context")
    }

    context.configuration.sendRequest {
      it.stepIn(StepInArguments().apply {
        if (context.activeThreadId != null) {
          threadId = context.activeThreadId
        }
      })
    }
  }

  /**
   * Sends exactly the same stepIn request as startStepInto, with no extra arguments.
   */
  override fun startForceStepInto(context: XSuspendContext?) {
    if (context !is DebugServerSuspendContext) {
      throw IllegalArgumentException("Invalid suspend context $context")
    }

    context.configuration.sendRequest {
      it.stepIn(StepInArguments().apply {
        if (context.activeThreadId != null) {
          threadId = context.activeThreadId
        }
      })
    }
  }

  override fun startStepOver(context: XSuspendContext?) {
    if (context !is DebugServerSuspendContext) {
      throw IllegalArgumentException("Invalid suspend context $context")
    }

    // Argument building is left to StepOverRequest, which receives the whole suspend context.
    context.configuration.sendRequest(StepOverRequest(context))
  }

  override fun startStepOut(context: XSuspendContext?) {
    if (context !is DebugServerSuspendContext) {
      throw IllegalArgumentException("Invalid suspend context $context")
    }

    context.configuration.sendRequest(StepOutRequest(context))
  }

  /**
   * Only logs, so no request is sent to the adapter from here.
   */
  override fun stop() {
    dapClientLogger.debug("Stopping debug session")
  }

  override fun outputToConsole(message: String, contentType: ConsoleViewContentType) {
    // Adds a newline only when one is missing, so "done" prints as "done\n" and "done\n" is left
    // unchanged, which keeps each message on its own line.
    console.print(if (message.endsWith('\n')) message else "$message\n", contentType)
  }
}
