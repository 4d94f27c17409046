// The start: one short example that plays the IDE and the plugin that embeds this library, on the
// IntelliJ Platform stand-in in stubs/, and debugs a script with the stand-in debug adapter.
package example

import com.intellij.execution.Executor
import com.intellij.execution.executors.DefaultDebugExecutor
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.SimpleColoredText
import com.intellij.xdebugger.XDebugProcess
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerManagerListener
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValuePlace
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import com.intellij.xdebugger.impl.frame.XFramesView
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl
import dev.j_a.ide.dap.api.DebugServerBreakpointType
import dev.j_a.ide.dap.api.DebugServerDebuggeeSettings
import dev.j_a.ide.dap.api.DebugServerRunProfileState
import dev.j_a.ide.dap.api.DebugServerSupport
import dev.j_a.ide.dap.api.DebugServerSupportRegistry
import dev.j_a.ide.dap.api.DebugServerSupportRegistryListener
import dev.j_a.ide.dap.client.DefaultDebugServerSupportRegistry
import dev.j_a.ide.dap.client.runConfiguration.DebugServerAwareRunProfile
import dev.j_a.ide.dap.client.runConfiguration.DebugServerProgramRunner
import dev.j_a.ide.dap.client.xdebug.breakpoint.lineBreakpoint.DebugServerLineBreakpointType
import java.nio.file.Path
import java.util.concurrent.BlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import org.eclipse.lsp4j.debug.Capabilities
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * The embedding plugin's support for its debug adapter: line breakpoints in any file.
 */
class ExampleSupport(override val pluginScope: CoroutineScope = CoroutineScope(SupervisorJob())) : DebugServerSupport {
    /**
     * Registry listeners print this id when the support is registered, as registerSupport does.
     */
    override val id = "script"

    /**
     * Accepts every breakpoint type, file and line, with no check of the file's kind.
     */
    override fun isBreakpointTypeSupported(type: DebugServerBreakpointType, file: VirtualFile, line: Int) = true

    /**
     * Claims conditional breakpoints before the adapter runs; every other capability stays as a
     * new Capabilities leaves it.
     */
    override fun getDefaultServerCapabilities() = Capabilities().apply { supportsConditionalBreakpoints = true }
}

/**
 * The run configuration: it debugs [script].
 */
open class ExampleRunProfile(private val script: Path, private val support: DebugServerSupport) : DebugServerAwareRunProfile {
    /**
     * The script's file name without its directory names the configuration; debug's failure
     * message shows it.
     */
    override fun getName() = script.fileName.toString()

    /**
     * startDebuggee sends this map as the launch or attach arguments; main passes an absolute,
     * normalized path, so the value does not depend on the adapter's working directory.
     */
    override fun createLaunchSettings() = DebugServerDebuggeeSettings(mapOf("program" to script.toString()))

    /**
     * A new state is made on each call, and the executor is not used.
     */
    override fun getState(executor: Executor, environment: ExecutionEnvironment): DebugServerRunProfileState = ExampleState(environment, support)
}

/**
 * The state that starts the stand-in adapter on this JVM's class path, or the adapter whose
 * command line the environment variable DAP_ADAPTER holds.
 */
open class ExampleState(environment: ExecutionEnvironment, support: DebugServerSupport) : DebugServerRunProfileState(environment, support) {
    /**
     * The variable is split on single spaces, so an argument holding a space cannot be given;
     * "node a.js" gives two arguments, and a doubled space gives an empty one. Without the
     * variable, the adapter runs in a child JVM with this JVM's java binary and class path.
     */
    override fun getAdapterCommandLine() = System.getenv("DAP_ADAPTER")?.split(" ")
        ?: listOf(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", System.getProperty("java.class.path"), "stubadapter.ScriptDebugAdapterKt")
}

/**
 * Registers the registry service and [support], printing each support that the registry's
 * listeners hear of.
 */
fun registerSupport(support: DebugServerSupport) {
    val application = ApplicationManager.getApplication()
    // The registry must be registered before getInstance looks it up below; the cast there holds
    // only because this names DefaultDebugServerSupportRegistry.
    application.registerService(DebugServerSupportRegistry::class.java, DefaultDebugServerSupportRegistry::class.java)
    // The listener is connected before register is called, so that the support added below is
    // printed.
    application.messageBus.connect().subscribe(DebugServerSupportRegistryListener.TOPIC, object : DebugServerSupportRegistryListener {
        override fun languageServerSupportAdded(support: DebugServerSupport) = println("Registered debug server support: ${support.id}")
    })
    (DebugServerSupportRegistry.getInstance() as DefaultDebugServerSupportRegistry).register(support)
}

/**
 * Runs the program runner for [profile] as the IDE's Debug action does, and gives the session it
 * started with a queue that gets "paused" at each stop and "stopped" at the end.
 */
fun debug(project: Project, profile: DebugServerAwareRunProfile): Pair<XDebugSession, BlockingQueue<String>> {
    // An unbounded queue, so listener threads put without blocking while main takes events with
    // poll.
    val events = LinkedBlockingQueue<String>()
    // Completed by the first process the manager starts in this project; any later complete call
    // returns false and changes nothing.
    val started = CompletableFuture<XDebugSession>()
    // Subscribed before execute, so this run's processStarted cannot be missed.
    project.messageBus.connect().subscribe(XDebuggerManager.TOPIC, object : XDebuggerManagerListener {
        override fun processStarted(debugProcess: XDebugProcess) {
            // The listener is added before started completes, so no pause or stop can happen
            // unheard between the two.
            debugProcess.session.addSessionListener(object : XDebugSessionListener {
                override fun sessionPaused() = events.put("paused")

                override fun sessionStopped() = events.put("stopped")
            })
            started.complete(debugProcess.session)
        }
    })
    val runner = DebugServerProgramRunner<IDebugProtocolServer>()
    // If the runner refuses the Debug executor for this profile, check throws
    // IllegalStateException with this message before anything starts.
    check(runner.canRun(DefaultDebugExecutor.EXECUTOR_ID, profile)) { "The runner cannot run ${profile.name}" }
    // The session is taken from the listener, not from execute, which returns nothing used here.
    runner.execute(ExecutionEnvironment(DefaultDebugExecutor(), profile, project))
    // Waits at most 30 seconds for processStarted; otherwise get throws TimeoutException, and that
    // ends main.
    return started.get(30, TimeUnit.SECONDS) to events
}

/** The frames of the suspend context's active thread. */
fun frames(context: XSuspendContext): List<XStackFrame> =
    XFramesView().await { context.activeExecutionStack!!.computeStackFrames(0, it) }.frames

/** The variables and scope groups of [frame], computed on the event-dispatch thread as the IDE does. */
fun variables(frame: XStackFrame): XValueNodeImpl =
    XValueNodeImpl("frame", frame).await { ApplicationManager.getApplication().invokeAndWait { frame.computeChildren(it) } }

/** Gives the node its presentation. */
fun present(node: XValueNodeImpl): XValueNodeImpl = node.await { (node.container as XValue).computePresentation(it, XValuePlace.TREE) }

/** Gives the node its children. */
fun expand(node: XValueNodeImpl): XValueNodeImpl = node.await { node.container.computeChildren(it) }

/**
 * A node whose container is not an XValue is printed as a bracketed group, with its children
 * indented two more spaces. A value is printed as name = text (type), its children to one level
 * only, and its declaration position when it can navigate there.
 */
private fun printValue(node: XValueNodeImpl, indent: String) {
    if (node.container !is XValue) {
        println("$indent[${node.name}]")
        expand(node).children.forEach { printValue(it, "$indent  ") }
        return
    }
    // The presentation fills in text, type and hasChildren, so it must come before they are read.
    present(node)
    println("$indent${node.name} = ${node.text} (${node.type})")
    // Children are presented but not expanded, so nested structures show only their first level.
    if (node.hasChildren) expand(node).children.forEach { println("$indent  ${present(it).name} = ${it.text}") }
    if ((node.container as XValue).canNavigateToSource()) {
        val position = node.await { (node.container as XValue).computeSourcePosition(it) }.sourcePosition
        // IDE lines are 0-based, so plus(1) prints the 1-based line the user gave; an unknown
        // position prints null.
        println("$indent  declared at ${position?.file?.name}:${position?.line?.plus(1)}")
    }
}

/**
 * Prints all thread names, every frame of the active thread, the given frame's variables and, when
 * given, the expression's value in that frame.
 */
private fun printStop(context: XSuspendContext, frame: XStackFrame, expression: String?) {
    println("  threads: " + XFramesView().await { context.computeExecutionStacks(it) }.stacks.joinToString { it.displayName })
    frames(context).forEach { println("  frame: " + SimpleColoredText().also(it::customizePresentation)) }
    variables(frame).children.forEach { printValue(it, "    ") }
    if (expression != null) {
        // evaluator!! throws NullPointerException for a frame that cannot evaluate; no source
        // position is passed.
        val evaluation = XValueNodeImpl(expression, frame).await { frame.evaluator!!.evaluate(expression, it, null) }
        // A null result means the evaluation failed, so its error message is printed; a result is
        // shown through a new node named after the expression.
        val result = evaluation.result?.let { present(XValueNodeImpl(expression, it)).text } ?: "error: ${evaluation.errorMessage}"
        println("  $expression evaluates to $result")
    }
}

/**
 * Arguments: a script, its breakpoint lines (1-based, comma-separated), an expression to evaluate
 * at each stop, and NAME=VALUE to set at the first stop.
 */
fun main(args: Array<String>) {
    // Absolute and normalized, so findFileByPath and the launch's program value get the same path
    // whatever the working directory.
    val script = Path.of(args[0]).toAbsolutePath().normalize()
    val expression = args.getOrNull(2)
    // limit = 2 keeps later '=' signs in the value: "x=a=b" gives name x and value "a=b".
    val assignment = args.getOrNull(3)?.split("=", limit = 2)
    val support = ExampleSupport()
    registerSupport(support)
    val project = Project("example")
    // error throws IllegalStateException when no file exists at the path.
    val file = LocalFileSystem.getInstance().findFileByPath(script.toString()) ?: error("No file $script")
    val type = DebugServerLineBreakpointType()
    val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
    // Lines are trimmed and comma-separated: "3, 7" gives 3 and 7. A non-number throws
    // NumberFormatException, and a missing argument adds no breakpoints.
    for (line in args.getOrNull(1)?.split(",").orEmpty().map { it.trim().toInt() }) {
        if (type.canPutAt(file, line - 1, project)) {
            breakpointManager.addLineBreakpoint(type, file.url, line - 1, null)
            println("Breakpoint added at line $line")
        } else {
            println("No breakpoint can be put at line $line")
        }
    }
    // Breakpoints are added before the session starts, because the session sets them once the
    // adapter sends initialized.
    val (session, events) = debug(project, ExampleRunProfile(script, support))
    var stops = 0
    // Loops while each event is "paused"; "stopped" ends the loop, and so does 60 seconds with no
    // event, where poll gives null.
    while (events.poll(60, TimeUnit.SECONDS) == "paused") {
        // A pause with no suspend context is skipped, and the loop waits for the next event.
        val context = session.suspendContext ?: continue
        // Uses the frame at index 0; an empty stack throws NoSuchElementException.
        val frame = frames(context).first()
        println("Stop ${++stops} at ${frame.sourcePosition?.file?.name}:${frame.sourcePosition?.line?.plus(1)}")
        printStop(context, frame, expression)
        // Only at the first stop; the name must be among the frame's top-level children, or first
        // throws NoSuchElementException.
        if (stops == 1 && assignment != null) {
            val node = variables(frame).children.first { it.name == assignment[0] }
            val modifier = (node.container as XValue).modifier ?: error("${assignment[0]} cannot be set")
            // The value is given as expression text; modified is true when the adapter accepted
            // it, and errorMessage is set otherwise.
            val modified = node.await { modifier.setValue(XExpressionImpl.fromText(assignment[1]), it) }
            println("  set ${assignment[0]} to ${assignment[1]}: ${if (modified.modified) "done" else modified.errorMessage}")
            // The variables are computed afresh, so this print shows what the adapter now reports.
            variables(frame).children.forEach { printValue(it, "    ") }
        }
        // Stops 1 to 3 step over, into and out in turn; each later stop resumes. The false passed
        // to stepOver leaves breakpoints active.
        when (stops) {
            1 -> println("  step over").also { session.stepOver(false) }
            2 -> println("  step into").also { session.stepInto() }
            3 -> println("  step out").also { session.stepOut() }
            else -> println("  resume").also { session.resume() }
        }
    }
    println("Session stopped")
    // Looks up each breakpoint in the session's status map; one with no entry prints null.
    breakpointManager.allBreakpoints.forEach { println("Breakpoint $it: ${session.breakpointStatuses[it]}") }
    println("Console:\n" + (session.consoleView as ConsoleViewImpl).text)
    // Ends the JVM with status 0, even when the loop ended by timeout rather than a stop.
    exitProcess(0)
}
