package dev.j_a.ide.dap.api

import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import org.eclipse.lsp4j.debug.Capabilities

/**
 * What a plugin that embeds this library tells of its debug adapter. Registered with the
 * [DebugServerSupportRegistry], it stays there until [pluginScope] ends.
 */
interface DebugServerSupport {
    /** Also sent as the adapter id in the initialize request. */
    val id: String

    val pluginScope: CoroutineScope

    /**
     * Decides whether a breakpoint of this type may be set at this line of this file.
     */
    fun isBreakpointTypeSupported(type: DebugServerBreakpointType, file: VirtualFile, line: Int): Boolean

    /** The capabilities that the adapter is known to have before it is started. */
    fun getDefaultServerCapabilities(): Capabilities

    /**
     * Suspending single threads is off unless overridden.
     */
    fun isSuspendThreadSupported(): Boolean = false
}

/**
 * Line breakpoints are the only type.
 */
enum class DebugServerBreakpointType {
    LineBreakpoint,
}
