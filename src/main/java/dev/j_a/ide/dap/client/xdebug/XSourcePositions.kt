/*
 * Turns a debug-server file path with optional line and column into an IDE source position,
 * looking the file up on the local file system and converting the coordinates through the
 * configuration.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.XSourcePosition

import dev.j_a.ide.dap.api.DebugServerConfiguration

import org.eclipse.lsp4j.debug.Source

object XSourcePositions {
    fun of(
        configuration: DebugServerConfiguration<*>,
        source: Source,
        dapLine: Int? = null,
        dapColumn: Int? = null
    ): XSourcePosition? {
        // Only path-based sources are expected here, not ones whose content is held by the server
        // under a reference.
        assert(source.sourceReference == null || source.sourceReference == 0)
        return of(configuration, source.path, dapLine, dapColumn)
    }

    fun of(
        configuration: DebugServerConfiguration<*>,
        filePath: String,
        dapLine: Int? = null,
        dapColumn: Int? = null
    ): XSourcePosition? {
        // An unknown or non-local path yields null.
        val file = LocalFileSystem.getInstance().findFileByPath(filePath) ?: return null
        return XDebuggerUtil.getInstance().createPosition(
            file,
            configuration.ideLine(dapLine ?: 0),
            configuration.ideColumn(dapColumn ?: 0)
        )
    }
}
