/*
 * Converts an IDE virtual file into a debug adapter protocol Source that carries only its path.
 */
package dev.j_a.ide.dap.client.xdebug

import com.intellij.openapi.vfs.VirtualFile
import org.eclipse.lsp4j.debug.Source

object DAP {

    @JvmStatic
    fun asDapSource(file: VirtualFile): Source {
        val source = Source()
        source.path = file.fileSystem.getNioPath(file).toString()
        return source
    }

}
