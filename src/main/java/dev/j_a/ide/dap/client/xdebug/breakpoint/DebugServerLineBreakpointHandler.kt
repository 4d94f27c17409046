/*
 * Groups IDE line breakpoints by the debug-server source file they belong to, and resends a file's
 * whole breakpoint list to the server whenever one is added to it or removed from it. Registration
 * skips disabled, non-suspending and non-local breakpoints, adds the rest to the per-source
 * multimap, then pushes that source's list. Replies go through updateBreakpointStatus, which
 * records server ids in breakpointById so that later server breakpoint events reach
 * updateBreakpoint. Sending shows a modal progress on the dispatch thread and blocks cancellably
 * elsewhere.
 */
package dev.j_a.ide.dap.client.xdebug.breakpoint

import com.google.common.collect.MultimapBuilder
import com.google.common.collect.Multimaps
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.xdebugger.breakpoints.SuspendPolicy
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint

import dev.j_a.ide.dap.client.DapClientMessages.i18n
import dev.j_a.ide.dap.client.xdebug.DefaultXDebugProtocolProcess

import java.util.concurrent.ConcurrentHashMap

import org.eclipse.lsp4j.debug.Breakpoint
import org.eclipse.lsp4j.debug.SetBreakpointsArguments
import org.eclipse.lsp4j.debug.Source

class DebugServerLineBreakpointHandler(
    private val process: DefaultXDebugProtocolProcess,
    breakpointTypeClass: Class<out XBreakpointType<XLineBreakpoint<XBreakpointProperties<*>>, *>>,
) :
    XBreakpointHandler<XLineBreakpoint<XBreakpointProperties<*>>>(breakpointTypeClass) {

    /**
     * Each call builds a fresh Source, so grouping depends on Source equality over its path. The
     * linked set values keep insertion order and ignore a duplicate registration.
     */
    private val registeredLineBreakpoints = Multimaps.synchronizedMultimap(
        MultimapBuilder
            .hashKeys()
            .linkedHashSetValues()
            .build<Source, XLineBreakpoint<XBreakpointProperties<*>>>()
    )

    fun allBreakpoints(): Collection<XLineBreakpoint<XBreakpointProperties<*>>> = registeredLineBreakpoints.values()

    /**
     * Filled only from server replies in updateBreakpointStatus, keyed by the id the server
     * assigned.
     */
    private val breakpointById = ConcurrentHashMap<Int, XLineBreakpoint<XBreakpointProperties<*>>>()

    fun breakpointById(id: Int) = breakpointById[id]

    override fun registerBreakpoint(breakpoint: XLineBreakpoint<XBreakpointProperties<*>>) {
        if (!breakpoint.isEnabled) {
            return
        }
        // A breakpoint that would not suspend is shown as invalid and never sent.
        if (breakpoint.suspendPolicy == SuspendPolicy.NONE) {
            process.session.setBreakpointInvalid(
                breakpoint,
                i18n("breakpoint.line.error.notSuspending")
            )
            return
        }
        val file = breakpoint.sourcePosition.file
        // Non-local files are skipped here and in unregisterBreakpoint alike, so both sides agree
        // on what was registered.
        if (!file.isInLocalFileSystem) {
            return
        }
        val source = toDebugServerSource(file)
        registeredLineBreakpoints.get(source).add(breakpoint)
        updateServerBreakpoints(source)
    }

    override fun unregisterBreakpoint(
        breakpoint: XLineBreakpoint<XBreakpointProperties<*>>,
        temporary: Boolean
    ) {
        val file = breakpoint.sourcePosition.file
        if (!file.isInLocalFileSystem) {
            return
        }
        val source = toDebugServerSource(file)
        // The list is resent only if the breakpoint was actually in the set, so removing a
        // disabled or never-registered one sends nothing.
        if (registeredLineBreakpoints.get(source).remove(breakpoint)) {
            updateServerBreakpoints(source)
        }
    }

    fun updateBreakpoint(dapBreakpoint: Breakpoint) {
        // Events without an id, or with an id no reply has recorded, are ignored.
        val id = dapBreakpoint.id ?: return
        val breakpoint = breakpointById[id] ?: return
        if (dapBreakpoint.isVerified) {
            process.session.setBreakpointVerified(breakpoint)
        } else {
            // The server's message is preferred, then the reason's name, else null.
            process.session.setBreakpointInvalid(breakpoint, dapBreakpoint.message ?: dapBreakpoint.reason?.name)
        }
    }

    private fun toDebugServerSource(file: VirtualFile) =
        Source().apply {
            // The path comes from the file's NIO path, so every breakpoint in one file maps to an
            // equal Source.
            path = file.fileSystem.getNioPath(file).toString()
        }

    /**
     * Applies the server's answer for an IDE breakpoint and remembers the server-side id
     * for later updates through [updateBreakpoint].
     */
    fun updateBreakpointStatus(
        ideBreakpoint: XLineBreakpoint<XBreakpointProperties<*>>,
        dapBreakpoint: Breakpoint?,
    ) {
        // No matching server answer marks the breakpoint invalid without a message.
        if (dapBreakpoint == null) {
            process.session.setBreakpointInvalid(ideBreakpoint, null)
        } else {
            dapBreakpoint.id?.let {
                breakpointById[it] = ideBreakpoint
            }
            if (dapBreakpoint.isVerified) {
                process.session.setBreakpointVerified(ideBreakpoint)
            } else {
                process.session.setBreakpointInvalid(ideBreakpoint, dapBreakpoint.message ?: dapBreakpoint.reason?.name)
            }
        }
    }

    private fun updateServerBreakpoints(dapSource: Source) {

        // On the dispatch thread the blocking send runs under a modal progress, keeping the UI
        // responsive and showing what it waits for.
        if (ApplicationManager.getApplication().isDispatchThread) {
            runWithModalProgressBlocking(
                process.session.project,
                i18n("breakpoint.line.updatingProgress")
            ) {
                setServerBreakpoints(dapSource)
            }
        } else {
            runBlockingCancellable {
                setServerBreakpoints(dapSource)
            }
        }
    }

    private suspend fun setServerBreakpoints(source: Source) {
        // A snapshot copy, so registrations changing meanwhile do not alter the list being sent.
        val dapBreakpoints = registeredLineBreakpoints.get(source).toList()
        if (dapBreakpoints.isEmpty()) {
            // No breakpoint is left to name the file, so its breakpoints are cleared by its source.
            process.mainConfiguration.sendRequestAsync {
                it.setBreakpoints(SetBreakpointsArguments().apply { this.source = source; breakpoints = emptyArray() })
            }
            return
        }
        // Sends the full current list for this source and applies each server answer through
        // updateBreakpointStatus.
        DebugServerLineBreakpoints.setBreakpoints(
            process.mainConfiguration, dapBreakpoints, this::updateBreakpointStatus
        )
    }
}
