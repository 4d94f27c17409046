/*
 * Provides the line breakpoint type whose behaviour is decided by the debug server supports in the
 * registry. A line can take a breakpoint only when some registered support accepts line
 * breakpoints there and the line holds code other than whitespace or comments. The condition
 * panels and the expression editor appear only when some support's default capabilities declare
 * conditional breakpoints. Thread suspension follows the same rule of any support allowing it.
 */
package dev.j_a.ide.dap.client.xdebug.breakpoint.lineBreakpoint

import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Ref
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.breakpoints.SuspendPolicy
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointTypeBase
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider

import dev.j_a.ide.dap.api.DebugServerBreakpointType
import dev.j_a.ide.dap.api.DebugServerSupport
import dev.j_a.ide.dap.api.DebugServerSupportRegistry
import dev.j_a.ide.dap.api.xdebug.editor.DebugServerDefaultEditorsProvider
import dev.j_a.ide.dap.client.DapClientMessages
import dev.j_a.ide.lsp.UniquePluginId

import java.util.EnumSet

class DebugServerLineBreakpointType :
  XLineBreakpointTypeBase(
    UniquePluginId.create("dev.j_a.dap.lineBreakpoint"),
    DapClientMessages.i18n("breakpoint.line.title"),
    null,
  ) {

  override fun canPutAt(file: VirtualFile, line: Int, project: Project): Boolean {
    // The registry check runs first, so the line's PSI is scanned only when a support accepts it;
    // an empty registry or a file with no document gives false.
    return DebugServerSupportRegistry.getInstance()
      .registered
      .any { debugSupport ->
        debugSupport.isBreakpointTypeSupported(DebugServerBreakpointType.LineBreakpoint, file, line)
      } &&
      FileDocumentManager.getInstance().getDocument(file)?.let { document ->
        // the line qualifies if it holds any element that is neither whitespace nor part of a comment
        val ref = Ref.create<Boolean>()
        // The processor returns true in both branches, and true keeps iteration going, so every
        // element on the line is visited even after a match.
        XDebuggerUtil.getInstance().iterateLine(project, document, line) { psi ->
          if (
            psi !is PsiWhiteSpace &&
              psi !is PsiComment &&
              PsiTreeUtil.getParentOfType(psi, PsiComment::class.java) == null
          ) {
            ref.set(true)
            true
          } else {
            true
          }
        }
        // The ref stays null when nothing qualified, as on a blank or comment-only line, so this
        // yields false.
        ref.isNull.not() && ref.get()
      } ?: false
  }

  /**
   * Null means breakpoints of this type carry no custom properties.
   */
  override fun createBreakpointProperties(file: VirtualFile, line: Int): XBreakpointProperties<*>? {
    return null
  }

  override fun getVisibleStandardPanels(): EnumSet<XBreakpointType.StandardPanels> {
    // A capability of null counts as unsupported because of the comparison with true.
    val conditionalBreakpoint =
      DebugServerSupportRegistry.getInstance()
        .registered
        .any { debugServerSupport ->
          debugServerSupport.getDefaultServerCapabilities().supportsConditionalBreakpoints ==
            true
        }
    // Without conditional support only the suspend policy and dependency panels are shown, hiding
    // the condition and the other standard panels.
    return when (conditionalBreakpoint) {
      true -> EnumSet.allOf(XBreakpointType.StandardPanels::class.java)
      else ->
        EnumSet.of(
          XBreakpointType.StandardPanels.SUSPEND_POLICY,
          XBreakpointType.StandardPanels.DEPENDENCY,
        )
    }
  }

  override fun isSuspendThreadSupported(): Boolean {
    return DebugServerSupportRegistry.getInstance()
      .registered
      .any(DebugServerSupport::isSuspendThreadSupported)
  }

  override fun getDefaultSuspendPolicy(): SuspendPolicy {
    return SuspendPolicy.ALL
  }

  override fun getEditorsProvider(
    breakpoint: XLineBreakpoint<XBreakpointProperties<Any>?>,
    project: Project,
  ): XDebuggerEditorsProvider? {
    // This applies the same capability check as the panel choice; it returns null when no support
    // declares conditional breakpoints, so no expression editor is offered.
    return DebugServerSupportRegistry.getInstance()
      .registered
      .any { debugServerSupport ->
        debugServerSupport.getDefaultServerCapabilities().supportsConditionalBreakpoints ==
          true
      }
      .takeIf { isConditionalBreakpointSupported -> isConditionalBreakpointSupported }
      ?.run { DebugServerDefaultEditorsProvider() }
  }
}
