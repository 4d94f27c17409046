/*
 * Presents one debug adapter thread as an IDE execution stack whose frames are loaded on demand.
 * Each computeStackFrames call sends a stackTrace request starting at the requested frame index.
 * It turns every returned frame into a DebugServerStackFrame with a resolved source position and
 * hands the whole batch to the container at once.
 */
package dev.j_a.ide.dap.client.xdebug.view

import com.intellij.openapi.application.readAction
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame

import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.xdebug.XSourcePositions

import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.StackTraceArguments
import org.eclipse.lsp4j.debug.Thread

data class DebugServerExecutionStack(
  val configuration: DebugServerConfiguration<*>,
  val thread: Thread,
) : XExecutionStack(thread.name) {

  /**
   * No top frame is given up front, so frames come only from computeStackFrames.
   */
  override fun getTopFrame(): XStackFrame? = null

  override fun computeStackFrames(
    firstFrameIndex: Int,
    container: XExecutionStack.XStackFrameContainer,
  ) {
    configuration.sendRequest { server ->
      val response =
        server
          .stackTrace(
            StackTraceArguments().apply {
              threadId = thread.id
              startFrame = firstFrameIndex
              format = configuration.profileState.debuggerSettings.frameView.stackFrameFormat
            }
          )

      // The source position lookup for the frames runs inside a read action.
      readAction {
        response.stackFrames.map { frame ->
          DebugServerStackFrame(configuration, frame, findSourcePosition(frame))
        }
      }
        .let { stackFrames -> container.addStackFrames(stackFrames, true) }
    }
  }

  /**
   * This returns null when the frame has no source or path, and otherwise passes line and column
   * as the server reported them.
   */
  internal fun findSourcePosition(frame: StackFrame): XSourcePosition? {
    return frame.source?.path?.let { path ->
      XSourcePositions.of(configuration, path, frame.line, frame.column)
    }
  }
}
