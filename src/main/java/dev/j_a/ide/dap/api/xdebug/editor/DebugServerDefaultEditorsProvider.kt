package dev.j_a.ide.dap.api.xdebug.editor

import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider

/**
 * Edits expressions, such as breakpoint conditions, as plain text.
 */
class DebugServerDefaultEditorsProvider : XDebuggerEditorsProvider()
