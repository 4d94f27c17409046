/*
 * Checks how IDE line breakpoints become adapter breakpoints. They are sent per file with statuses
 * matched back by position, disabled ones are left out and ones that do not suspend are refused.
 * Conditions are dropped once the adapter no longer supports them. It also checks where the
 * breakpoint type allows breakpoints and what it offers in the editor.
 */
package dev.j_a.ide.dap.client.xdebug.breakpoint

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.breakpoints.SuspendPolicy
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointType.StandardPanels
import com.intellij.xdebugger.impl.breakpoints.XExpressionImpl
import dev.j_a.ide.dap.client.ScriptSession
import dev.j_a.ide.dap.client.xdebug.breakpoint.lineBreakpoint.DebugServerLineBreakpointType
import example.ExampleSupport
import example.registerSupport
import java.util.EnumSet
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Test

class DebugServerLineBreakpointHandlerTest {
    @Test
    fun `sets the breakpoints of each file, takes their status by index, and removes them`() {
        val s = ScriptSession(
            """
            a = 1
            # nothing
            b = 2
            c = 3
            """, 2, 3, 4,
        )
        val other = s.breakpoint(s.write("other.script", "x = 1"), 1)
        s.start()

        assertEquals(3, s.line(s.paused()))
        // Statuses are matched by index within each file's request, so the rejection lands on the
        // line-2 breakpoint. other.script's single breakpoint is verified separately.
        assertEquals(listOf("invalid: no statement on line 2", "verified", "verified", "verified"), (s.breakpoints + other).map { s.session.breakpointStatuses[it] })
        // the last breakpoint of the file goes too, so the adapter must not stop at line 4
        s.breakpoints.forEach(s.breakpointManager::removeBreakpoint)
        s.session.resume()
        assertEquals("stopped", s.next())
    }

    @Test
    fun `skips disabled breakpoints, refuses non-suspending ones, and sends conditions only when supported`() {
        val s = ScriptSession("a = 1\nb = 2\nc = 3\nd = 4\ne = 5", 1, 2, 3, 4)
        s.breakpoints[0].isEnabled = false
        s.breakpoints[1].suspendPolicy = SuspendPolicy.NONE
        s.breakpoints[2].conditionExpression = XExpressionImpl.fromText("a == 2")
        s.breakpoints[3].conditionExpression = XExpressionImpl.fromText("a == 1")
        s.start()

        assertEquals(4, s.line(s.paused()))
        // The disabled breakpoint is never sent and gets no status at all.
        assertEquals(listOf(null, "invalid: Breakpoints that do not suspend are not supported"), s.breakpoints.take(2).map { s.session.breakpointStatuses[it] })
        s.process.mainConfiguration.serverCapabilities.supportsConditionalBreakpoints = false
        s.breakpoint(s.file, 5).conditionExpression = XExpressionImpl.fromText("a == 2")
        s.session.resume()
        assertEquals(5, s.line(s.paused()))
    }

    @Test
    fun `puts breakpoints on code only, with all panels and an editor when conditions are supported`() {
        registerSupport(ExampleSupport())
        val s = ScriptSession("a = 1\n# comment\n\n  // comment")
        val type = DebugServerLineBreakpointType()

        assertEquals(listOf(true, false, false, false), (0..3).map { type.canPutAt(s.file, it, s.project) })
        // A folder cannot take breakpoints.
        assertFalse(type.canPutAt(LocalFileSystem.getInstance().findFileByPath(s.folder.toString())!!, 0, s.project))
        assertEquals(EnumSet.allOf(StandardPanels::class.java), type.visibleStandardPanels)
        @Suppress("UNCHECKED_CAST")
        assertNotNull(type.getEditorsProvider(s.breakpoint(s.file, 1) as XLineBreakpoint<XBreakpointProperties<Any>?>, s.project))
        assertEquals(SuspendPolicy.ALL, type.defaultSuspendPolicy)
    }
}
