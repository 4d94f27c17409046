package dev.j_a.ide.dap.api

import com.intellij.execution.process.ProcessHandler
import java.io.InputStream
import java.io.OutputStream

/**
 * What the launch request is sent with.
 */
data class DebugServerDebuggeeSettings(
    val configuration: Map<String, Any?>,
)

/**
 * A started debug adapter: its streams and its process.
 */
class DebugServerAdapterSettings(
    val adapterInput: InputStream,
    val adapterOutput: OutputStream,
    val adapterProcessHandler: ProcessHandler?,
)
