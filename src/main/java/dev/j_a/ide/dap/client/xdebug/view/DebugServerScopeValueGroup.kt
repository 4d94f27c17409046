/*
 * Shows one debug-adapter scope as a collapsible group in the frame's variables tree. Its
 * expansion, icon and comment come from the frame-view settings for that scope. Its variables are
 * loaded only when the group is expanded, through a server request made while a modal progress
 * dialog blocks the calling thread.
 */
package dev.j_a.ide.dap.client.xdebug.view

import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueGroup
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.DapClientMessages
import dev.j_a.ide.dap.client.xdebug.view.variable.DebugServerVariableValueNode
import org.eclipse.lsp4j.debug.Scope
import org.eclipse.lsp4j.debug.StackFrame
import java.util.concurrent.CancellationException
import javax.swing.Icon

internal data class DebugServerScopeValueGroup(
    private val configuration: DebugServerConfiguration<*>,
    private val frame: StackFrame,
    private val scope: Scope,
) : XValueGroup(scope.name) {

    /**
     * Each of these four overrides asks the frame-view settings about this scope on every call, so
     * a settings change shows up the next time the tree queries the group.
     */
    override fun isRestoreExpansion(): Boolean =
        configuration.profileState.debuggerSettings.frameView.isRestoreScopeExpansion(scope)

    override fun isAutoExpand(): Boolean =
        configuration.profileState.debuggerSettings.frameView.showScopeExpandedByDefault(scope)

    override fun getIcon(): Icon? =
        configuration.profileState.debuggerSettings.frameView.getScopeGroupIcon(scope)

    override fun getComment(): String? =
        configuration.profileState.debuggerSettings.frameView.getScopeComment(scope)

    override fun computeChildren(node: XCompositeNode) {
        // Blocks the calling thread behind a modal progress dialog until the request and the
        // appending of the variables have finished.
        runWithModalProgressBlocking(
            configuration.project,
            DapClientMessages.i18n("debugger.scopeVariables.loading.progressTitle"),
        ) {
            try {
                configuration.sendRequest {
                    // The whole group is filled from this one scope's variables reference, so
                    // these are passed as the last nodes of the group.
                    DebugServerVariableValueNode.appendVariables(
                        configuration = configuration,
                        node = node,
                        frame = frame,
                        variablesReference = scope.variablesReference,
                        isLastNodes = true,
                    )
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that it stops the progress task and is not shown as
                // an error on the node.
                throw e
            } catch (e: Exception) {
                // Falls back to a localized text when the exception has no message.
                node.setErrorMessage(
                    e.message
                        ?: DapClientMessages.i18n("debugger.scopeVariables.error.unknown", e.localizedMessage)
                )
            }
        }
    }

}
