/*
 * Turns lsp4j's client callbacks into calls on an IdeDebugProtocolClient. Each event callback
 * wraps its call in a suspending lambda and posts it to an unlimited channel. One coroutine,
 * launched in the given scope when the adapter is built, drains that channel. Reverse requests
 * skip the queue and go through answer, which runs the client function on the calling thread and
 * turns a thrown exception into an InternalError answer. A failing event handler is logged, and
 * the loop goes on with the next event.
 */
package dev.j_a.ide.dap.api

import dev.j_a.ide.dap.client.dapClientLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolClient
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode

/**
 * The lsp4j client of one adapter connection. lsp4j calls it on its reader thread, which also
 * reads the answers to requests, so events are queued and handed to [client] one at a time, in
 * arrival order, in [scope]; reverse requests are answered at once from [client].
 */
internal class DebugProtocolClientAdapter(
    private val client: IdeDebugProtocolClient,
    scope: CoroutineScope,
) : IDebugProtocolClient {
    /**
     * With UNLIMITED capacity, trySend never fails for lack of space, so a burst of events never
     * makes the lsp4j thread wait.
     */
    private val events = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (event in events) {
                try {
                    event()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    dapClientLogger.warn("Handling an event of the debug adapter failed", e)
                }
            }
        }
    }

    private fun post(event: suspend () -> Unit) {
        // Returns at once, so the lsp4j thread can go back to reading answers to pending requests.
        events.trySend(event)
    }

    private fun <T> answer(request: () -> T?): CompletableFuture<T> =
        try {
            // A null from request completes the future with null; startDebugging relies on this to
            // answer with no body.
            CompletableFuture.completedFuture<T>(request())
        } catch (e: Exception) {
            // The exception's message becomes the error answer's text; when it has no message, its
            // toString is used instead.
            CompletableFuture.failedFuture(ResponseErrorException(ResponseError(ResponseErrorCode.InternalError, e.message ?: e.toString(), null)))
        }

    override fun initialized() = post { client.initialized() }
    override fun stopped(args: StoppedEventArguments) = post { client.stopped(args) }
    override fun continued(args: ContinuedEventArguments) = post { client.continued(args) }
    override fun exited(args: ExitedEventArguments) = post { client.exited(args) }
    override fun terminated(args: TerminatedEventArguments?) = post { client.terminated(args) }
    override fun thread(args: ThreadEventArguments) = post { client.thread(args) }
    override fun output(args: OutputEventArguments) = post { client.output(args) }
    override fun breakpoint(args: BreakpointEventArguments) = post { client.breakpoint(args) }
    override fun module(args: ModuleEventArguments) = post { client.module(args) }
    override fun loadedSource(args: LoadedSourceEventArguments) = post { client.loadedSource(args) }
    override fun process(args: ProcessEventArguments) = post { client.process(args) }
    override fun capabilities(args: CapabilitiesEventArguments) = post { client.capabilities(args) }
    override fun progressStart(args: ProgressStartEventArguments) = post { client.progressStart(args) }
    override fun progressUpdate(args: ProgressUpdateEventArguments) = post { client.progressUpdate(args) }
    override fun progressEnd(args: ProgressEndEventArguments) = post { client.progressEnd(args) }
    override fun invalidated(args: InvalidatedEventArguments) = post { client.invalidated(args) }
    override fun memory(args: MemoryEventArguments) = post { client.memory(args) }

    override fun runInTerminal(args: RunInTerminalRequestArguments): CompletableFuture<RunInTerminalResponse> =
        answer { client.runInTerminal(args) }

    override fun startDebugging(args: StartDebuggingRequestArguments): CompletableFuture<Void> =
        answer { client.startDebugging(args); null }
}
