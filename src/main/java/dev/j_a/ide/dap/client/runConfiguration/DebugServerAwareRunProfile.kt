package dev.j_a.ide.dap.client.runConfiguration

import com.intellij.execution.configurations.RunProfile
import dev.j_a.ide.dap.api.DebugServerDebuggeeSettings

/**
 * A RunProfile that can be debugged with a debug server.
 */
interface DebugServerAwareRunProfile : RunProfile {
    /**
     * Creates settings to be used for debugging
     */
    fun createLaunchSettings(): DebugServerDebuggeeSettings
}
