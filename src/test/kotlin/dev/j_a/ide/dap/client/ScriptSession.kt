/*
 * Sets up one debugging scenario for the tests. It writes a script into a fresh temporary folder
 * and puts line breakpoints on it. On start it runs the script under the debugger through the run
 * profile and keeps the session's events in a queue. Tests change breakpoints before calling
 * start, then read events with next or paused and map frames back to 1-based lines.
 */
package dev.j_a.ide.dap.client

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import dev.j_a.ide.dap.api.DebugServerSupport
import dev.j_a.ide.dap.client.runConfiguration.DebugServerAwareRunProfile
import dev.j_a.ide.dap.client.xdebug.DebugServerSuspendContext
import dev.j_a.ide.dap.client.xdebug.DefaultIdeDebugProtocolClient
import dev.j_a.ide.dap.client.xdebug.DefaultXDebugProtocolProcess
import dev.j_a.ide.dap.client.xdebug.breakpoint.lineBreakpoint.DebugServerLineBreakpointType
import example.ExampleRunProfile
import example.ExampleSupport
import example.debug
import example.frames
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.BlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals

/** A script in a new folder, with breakpoints on [lines], debugged as the example does it. */
class ScriptSession(
    script: String,
    vararg lines: Int,
    private val profile: (Path, DebugServerSupport) -> DebugServerAwareRunProfile = ::ExampleRunProfile,
) {
    val project = Project("test")
    val folder: Path = Files.createTempDirectory("scripts")
    val file = write("main.script", script)
    val breakpointManager = XDebuggerManager.getInstance(project).breakpointManager
    /**
     * Declared after file and breakpointManager because property initializers run in order; moving
     * it up would use them before they are set.
     */
    val breakpoints = lines.map { breakpoint(file, it) }
    /**
     * Set only by start, so reading session, process or client before start throws.
     */
    lateinit var session: XDebugSession
    private lateinit var events: BlockingQueue<String>

    val process get() = session.debugProcess as DefaultXDebugProtocolProcess
    val client get() = process.mainConfiguration.ideClient as DefaultIdeDebugProtocolClient

    fun write(name: String, text: String): VirtualFile =
        LocalFileSystem.getInstance().findFileByPath(Files.writeString(folder.resolve(name), text.trimIndent()).toString())!!

    fun breakpoint(file: VirtualFile, line: Int): XLineBreakpoint<XBreakpointProperties<*>> =
        breakpointManager.addLineBreakpoint(DebugServerLineBreakpointType(), file.url, line - 1, null)

    /**
     * The profile always runs main.script from the folder, with a new ExampleSupport; the returned
     * pair fills session and events.
     */
    fun start() = apply { debug(project, profile(folder.resolve("main.script"), ExampleSupport())).let { (s, e) -> session = s; events = e } }

    /** "paused" or "stopped". */
    fun next(): String? = events.poll(30, TimeUnit.SECONDS)

    /**
     * Asserts that the next event is a pause before reading the suspend context. A stop, or a
     * 30-second timeout giving null, therefore fails here rather than at the cast.
     */
    fun paused(): DebugServerSuspendContext {
        assertEquals("paused", next())
        return session.suspendContext as DebugServerSuspendContext
    }

    /** The 1-based line of the top frame. */
    fun line(context: DebugServerSuspendContext) = frames(context).first().sourcePosition!!.line + 1
}
