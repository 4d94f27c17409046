/*
 * Wraps each lsp4j request future in a suspending call that awaits it, so callers can send
 * requests in sequence from coroutines. If the awaiting coroutine is cancelled, await also cancels
 * that request's future. The scope is only held here for callers such as DebugServerConfiguration;
 * none of these functions launches in it.
 */
package dev.j_a.ide.dap.kotlin.services

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.future.await
import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.services.IDebugProtocolServer

/**
 * Suspending forms of the requests sent to a debug adapter. An error answer throws
 * [org.eclipse.lsp4j.jsonrpc.ResponseErrorException] with the adapter's message.
 *
 * @property serverScope the scope that requests to this server run in; it ends with the server
 */
class SuspendingDebugProtocolServer<T : IDebugProtocolServer>(
    val remoteServer: T,
    val serverScope: CoroutineScope,
) {
    /**
     * A null answer is passed through, and startDebuggee then uses an empty Capabilities.
     */
    suspend fun initialize(args: InitializeRequestArguments): Capabilities? = remoteServer.initialize(args).await()
    /**
     * The Unit forms await only to wait for the reply and to throw on an error answer; the reply's
     * body is dropped.
     */
    suspend fun configurationDone(args: ConfigurationDoneArguments) { remoteServer.configurationDone(args).await() }
    suspend fun disconnect(args: DisconnectArguments) { remoteServer.disconnect(args).await() }
    suspend fun setBreakpoints(args: SetBreakpointsArguments): SetBreakpointsResponse = remoteServer.setBreakpoints(args).await()
    /**
     * Named continue_ because continue is a Kotlin keyword, matching the lsp4j method.
     */
    suspend fun continue_(args: ContinueArguments): ContinueResponse = remoteServer.continue_(args).await()
    suspend fun next(args: NextArguments) { remoteServer.next(args).await() }
    suspend fun stepIn(args: StepInArguments) { remoteServer.stepIn(args).await() }
    suspend fun stepOut(args: StepOutArguments) { remoteServer.stepOut(args).await() }
    suspend fun threads(): ThreadsResponse = remoteServer.threads().await()
    suspend fun stackTrace(args: StackTraceArguments): StackTraceResponse = remoteServer.stackTrace(args).await()
    suspend fun scopes(args: ScopesArguments): ScopesResponse = remoteServer.scopes(args).await()
    suspend fun variables(args: VariablesArguments): VariablesResponse = remoteServer.variables(args).await()
    suspend fun setVariable(args: SetVariableArguments): SetVariableResponse = remoteServer.setVariable(args).await()
    suspend fun setExpression(args: SetExpressionArguments): SetExpressionResponse = remoteServer.setExpression(args).await()
    suspend fun evaluate(args: EvaluateArguments): EvaluateResponse = remoteServer.evaluate(args).await()
    /**
     * Declared nullable, so a reply with no body reaches the caller as null.
     */
    suspend fun locations(args: LocationsArguments): LocationsResponse? = remoteServer.locations(args).await()
}
