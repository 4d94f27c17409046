/*
 * Turns one stack frame reported by a debug adapter into an IDE stack frame. It supplies the
 * frame's presentation, a lazily built evaluator and, on expansion, its scopes. Expansion must
 * start on the event dispatch thread and sends a scopes request. The frame-view settings then
 * drop, inline or group each returned scope. Inlined scopes add their variables straight to the
 * node. Every other scope becomes a DebugServerScopeValueGroup that loads its own variables later.
 */
package dev.j_a.ide.dap.client.xdebug.view

import com.intellij.icons.AllIcons
import com.intellij.ui.ColoredTextContainer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import com.intellij.xdebugger.frame.XValueChildrenList
import dev.j_a.ide.dap.api.DebugServerConfiguration
import dev.j_a.ide.dap.client.DapClientMessages
import dev.j_a.ide.dap.client.xdebug.LanguageServerEvaluator
import dev.j_a.ide.dap.client.xdebug.view.variable.DebugServerVariableValueNode
import java.util.concurrent.CancellationException
import org.eclipse.lsp4j.debug.Scope
import org.eclipse.lsp4j.debug.ScopesArguments
import org.eclipse.lsp4j.debug.StackFrame
import org.eclipse.lsp4j.debug.StackFramePresentationHint

data class DebugServerStackFrame(
    private val configuration: DebugServerConfiguration<*>,
    private val frame: StackFrame,
    private val sourcePosition: XSourcePosition?,
) : XStackFrame() {

    /**
     * Equality is keyed on the adapter's StackFrame, so two instances wrapping the same frame
     * count as the same frame.
     */
    override fun getEqualityObject(): Any = frame

    override fun getSourcePosition(): XSourcePosition? = sourcePosition

    /**
     * Built on the first getEvaluator call and reused for every later evaluation in this frame.
     */
    private val languageEvaluator by lazy { LanguageServerEvaluator(configuration, frame) }

    override fun getEvaluator(): XDebuggerEvaluator = languageEvaluator

    override fun customizePresentation(component: ColoredTextContainer) {
        // Frames the adapter marks as SUBTLE get a gray name, and all others use regular text.
        val attributes = if (frame.presentationHint == StackFramePresentationHint.SUBTLE)
            SimpleTextAttributes.GRAY_ATTRIBUTES
        else
            SimpleTextAttributes.REGULAR_ATTRIBUTES
        component.append(frame.name, attributes)
        // Without a known source position only the name is shown, with no frame icon and no file
        // suffix.
        if (sourcePosition != null) {
            component.icon = AllIcons.Debugger.Frame
            component.append(" (", SimpleTextAttributes.GRAY_ATTRIBUTES)
            component.append(sourcePosition.file.name, SimpleTextAttributes.GRAY_ATTRIBUTES)
            component.append(":${sourcePosition.line + 1}", SimpleTextAttributes.GRAY_ATTRIBUTES)
            component.append(")", SimpleTextAttributes.GRAY_ATTRIBUTES)
        }
    }

    override fun computeChildren(node: XCompositeNode) {
        // The call must happen on the event dispatch thread, and the server work itself runs
        // inside sendRequest.
        ThreadingAssertions.assertEventDispatchThread()
        configuration.sendRequest { server ->
            try {
                try {
                    // Scopes are asked for by the adapter's frame id.
                    val response = server.scopes(ScopesArguments().also {
                        it.frameId = frame.id
                    })

                    // inlined scopes show their variables directly, the others become collapsible groups
                    val frameView = configuration.profileState.debuggerSettings.frameView
                    val inlinedScopes = mutableListOf<Scope>()
                    val remainingScopes = mutableListOf<Scope>()
                    for (scope in response.scopes) {
                        // Hidden scopes are skipped before the split, and the others keep the
                        // order the server returned them in.
                        if (frameView.hideScope(scope)) {
                            continue
                        }
                        if (frameView.showScopeInlined(scope)) {
                            inlinedScopes.add(scope)
                        } else {
                            remainingScopes.add(scope)
                        }
                    }

                    // All inlined variables come before every group. They are not marked as last
                    // because groups and the final completion marker still follow.
                    for (scope in inlinedScopes) {
                        DebugServerVariableValueNode.appendVariables(
                            configuration = configuration,
                            node = node,
                            frame = frame,
                            variablesReference = scope.variablesReference,
                            isLastNodes = false,
                        )
                    }
                    for (scope in remainingScopes) {
                        // Each remaining scope goes at the bottom as a group, not marked last, and
                        // fetches its variables only when it is expanded.
                        node.addChildren(XValueChildrenList.bottomGroup(
                            DebugServerScopeValueGroup(
                                configuration = configuration,
                                frame = frame,
                                scope = scope,
                            )
                        ), false)
                    }
                } catch (e: CancellationException) {
                    // Cancellation propagates instead of being shown as an error on the node.
                    throw e
                } catch (e: Exception) {
                    // Falls back to a generic localized message when the exception has none. The
                    // finally block still completes the node's children.
                    node.setErrorMessage(e.message ?: DapClientMessages.i18n("debugger.scopes.error.unknown"))
                }
            } finally {
                // always mark the children as complete
                node.addChildren(XValueChildrenList.EMPTY, true)
            }
        }
    }

}
