// Stand-in debug adapter for the project's example and tests (not a real debugger).
package stubadapter

import org.eclipse.lsp4j.debug.*
import org.eclipse.lsp4j.debug.Thread as DapThread
import org.eclipse.lsp4j.debug.launch.DSPLauncher
import org.eclipse.lsp4j.debug.services.*
import org.eclipse.lsp4j.jsonrpc.*
import org.eclipse.lsp4j.jsonrpc.messages.*
import java.io.File
import java.util.concurrent.*
import kotlin.concurrent.thread
import kotlin.system.exitProcess

private const val LOCALS = 1
private const val ARGS = 2
private const val LISTS = 100 // variablesReference of the first list
private val PATH = Regex("""([A-Za-z_]\w*)((?:\[\d+])*)""")
private val ASSIGN = Regex("""(${PATH.pattern})\s*=(.*)""")
private val NUMBER = Regex("""-?\d+(\.\d+)?""")
private val TOKEN = Regex(""""[^"]*"|[A-Za-z_]\w*(?:\[\d+])*|[\[\],]|[^\[\],"\s]+""")

private fun fail(msg: String): Nothing =
    throw ResponseErrorException(ResponseError(ResponseErrorCode.InvalidParams, msg, null))

private fun isStatement(s: String?) = !s.isNullOrBlank() && !s.trim().startsWith("#")

// Strings quoted, numbers plain, lists like [1, 2].
private fun text(v: Any?): String = when (v) {
    is String -> "\"$v\""
    is Double -> v.toBigDecimal().stripTrailingZeros().toPlainString()
    is List<*> -> v.joinToString(", ", "[", "]") { text(it) }
    else -> "$v"
}

private fun type(v: Any) = when (v) { is String -> "string"; is List<*> -> "list"; else -> "number" }

private fun copy(v: Any): Any = if (v is List<*>) v.mapTo(mutableListOf()) { copy(it!!) } else v

/**
 * Stand-in DAP server stepping through a script (`NAME = VALUE`, `print VALUE`, `spawn PATH`).
 * Requests are answered on lsp4j's reader thread; the script runs on its own thread.
 */
@Suppress("UNCHECKED_CAST")
class ScriptDebugAdapter : IDebugProtocolServer {
    lateinit var client: IDebugProtocolClient
    private val afterAnswer = ConcurrentLinkedQueue<() -> Unit>()
    private val commands = LinkedBlockingQueue<String>()
    private val vars = LinkedHashMap<String, Any>() // index + 1 = declarationLocationReference
    private val assignedAt = HashMap<String, Int>()
    private val lists = mutableListOf<Pair<String, Any>>() // evaluateName and list, by reference
    private val bpsByFile = HashMap<String, List<Pair<Breakpoint, String?>>>() // with condition
    private var nextBpId = 1
    private var lineBase = 1
    private var columnBase = 1
    private var program: File? = null
    private var args = listOf<String>()
    private var current = 0

    // Runs after the answer to the request being handled has been written.
    private fun later(action: () -> Unit) { afterAnswer += action }
    fun answered() { while (true) (afterAnswer.poll() ?: return)() }

    private fun <T> answer(f: () -> T): CompletableFuture<T> =
        try { CompletableFuture.completedFuture(synchronized(this, f)) } catch (e: ResponseErrorException) { CompletableFuture.failedFuture(e) }

    private fun done(f: () -> Unit): CompletableFuture<Void?> = answer { f(); null }

    // Evaluates a VALUE: number, "string", [list] or NAME[i]...
    private fun eval(s: String): Any {
        val open = mutableListOf(mutableListOf<Any>()) // lists being built, innermost last
        for (m in TOKEN.findAll(s)) when (val t = m.value) {
            "[" -> open += mutableListOf<Any>()
            "]" -> if (open.size > 1) open.removeLast().let { open.last().add(it) } else fail("unbalanced ]")
            "," -> {}
            else -> open.last().add(atom(t))
        }
        return open.singleOrNull()?.singleOrNull() ?: fail("cannot evaluate '${s.trim()}'")
    }

    private fun atom(t: String): Any {
        if (t.startsWith('"')) return t.substring(1, t.length - 1)
        if (NUMBER.matches(t)) return t.toDouble()
        val m = PATH.matchEntire(t) ?: fail("cannot evaluate '$t'")
        var v = vars[m.groupValues[1]] ?: fail("unknown name: ${m.groupValues[1]}")
        for (i in Regex("""\d+""").findAll(m.groupValues[2])) v = (v as? List<*>)?.getOrNull(i.value.toInt()) ?: fail("no item $t")
        return v
    }

    // Assigns a copy of VALUE to NAME or NAME[i]...; only script lines create names.
    private fun assign(target: String, value: String, line: Int? = null): Any {
        val v = copy(eval(value))
        val t = target.trim()
        val name = PATH.matchEntire(t)?.groupValues?.get(1) ?: fail("cannot assign to '$t'")
        if (line == null && name !in vars) fail("unknown name: $name")
        if (t == name) vars[name] = v else {
            val l = eval(t.substringBeforeLast('[')) as? MutableList<Any> ?: fail("$t: not a list")
            l[t.substringAfterLast('[').trimEnd(']').toInt().takeIf { it in l.indices } ?: fail("no item $t")] = v
        }
        if (line != null) assignedAt[name] = line
        return v
    }

    private fun ref(v: Any, evaluateName: String): Int {
        if (v !is List<*>) return 0
        if (lists.none { it.second === v }) lists += evaluateName to v
        return LISTS + lists.indexOfFirst { it.second === v }
    }

    private fun variable(n: String, v: Any, e: String) =
        Variable().apply { name = n; value = text(v); type = type(v); evaluateName = e; variablesReference = ref(v, e) }

    private fun list(ref: Int) = lists.getOrNull(ref - LISTS) ?: fail("unknown reference $ref")

    private fun source() = Source().apply { name = program?.name; path = program?.path }

    // Conditions `NAME == VALUE` are honoured; other conditions always hold.
    private fun holds(c: String?) = c == null || "==" !in c ||
        try { eval(c.substringBefore("==")) == eval(c.substringAfter("==")) } catch (e: ResponseErrorException) { false }

    private fun output(s: String, cat: String = "stdout") =
        client.output(OutputEventArguments().apply { category = cat; output = s })

    private fun exec(line: Int, s: String) {
        try {
            val a = ASSIGN.matchEntire(s)
            if (a != null) assign(a.groupValues[1], a.groupValues.last(), line)
            else if (s.startsWith("print ")) output(eval(s.substring(6)).let { it as? String ?: text(it) } + "\n")
            else if (s.startsWith("spawn ")) client.startDebugging(StartDebuggingRequestArguments().apply {
                val path = program!!.toPath().resolveSibling(s.substring(6).trim()).normalize()
                request = StartDebuggingRequestArgumentsType.LAUNCH; configuration = mapOf("program" to "$path")
            })
            else fail("unknown statement: $s")
        } catch (e: ResponseErrorException) {
            output("line ${line + lineBase}: ${e.message}\n", "stderr")
        }
    }

    private fun run() {
        val file = program ?: return
        var stepping = false
        for ((i, s) in file.readLines().withIndex()) {
            if (!isStatement(s)) continue
            val hits = synchronized(this) {
                current = i
                bpsByFile[file.path].orEmpty().filter { it.first.line - lineBase == i && holds(it.second) }.map { it.first.id }
            }
            if (stepping || hits.isNotEmpty()) {
                commands.clear() // drop stale resumes
                client.stopped(StoppedEventArguments().apply {
                    reason = if (hits.isEmpty()) "step" else "breakpoint"; threadId = 1; allThreadsStopped = true
                    hitBreakpointIds = hits.toTypedArray().takeIf { hits.isNotEmpty() }
                })
                stepping = commands.take() == "step"
            }
            synchronized(this) { exec(i, s.trim()) }
        }
        client.exited(ExitedEventArguments().apply { exitCode = 0 })
        client.terminated(TerminatedEventArguments())
    }

    private fun resume(command: String) = later { commands += command }

    override fun initialize(a: InitializeRequestArguments) = answer {
        lineBase = if (a.linesStartAt1 == false) 0 else 1
        columnBase = if (a.columnsStartAt1 == false) 0 else 1
        Capabilities().apply {
            supportsConfigurationDoneRequest = true; supportsConditionalBreakpoints = true; supportsSetVariable = true; supportsSetExpression = true
        }
    }

    override fun launch(a: Map<String, Any>) = done {
        val f = File("${a["program"]}").absoluteFile.normalize()
        if (!f.isFile) fail("no script at $f")
        program = f
        args = (a["args"] as? List<*>)?.map { "$it" }.orEmpty()
        later { client.initialized() }
    }

    override fun setBreakpoints(a: SetBreakpointsArguments) = answer {
        val file = File(a.source.path).absoluteFile.normalize()
        val lines = if (file.isFile) file.readLines() else emptyList()
        val bps = a.breakpoints.orEmpty().map { b ->
            Breakpoint().apply {
                id = nextBpId++; line = b.line; isVerified = isStatement(lines.getOrNull(b.line - lineBase))
                if (!isVerified) { reason = BreakpointNotVerifiedReason.FAILED; message = "no statement on line $line" }
            } to b.condition
        }
        bpsByFile[file.path] = bps
        SetBreakpointsResponse().apply { breakpoints = bps.map { it.first }.toTypedArray() }
    }

    override fun configurationDone(a: ConfigurationDoneArguments?) = done { later { thread(name = "script") { run() } } }
    override fun continue_(a: ContinueArguments?) = answer { resume("continue"); ContinueResponse() }
    override fun next(a: NextArguments?) = done { resume("step") }
    override fun stepIn(a: StepInArguments?) = done { resume("step") }
    /**
     * Step out here just resumes until the next breakpoint, whereas a DAP step out runs until the
     * current function returns.
     */
    override fun stepOut(a: StepOutArguments?) = done { resume("continue") }

    override fun threads() = answer { ThreadsResponse().apply { threads = arrayOf(DapThread().apply { id = 1; name = "main" }) } }

    override fun stackTrace(a: StackTraceArguments) = answer {
        StackTraceResponse().apply {
            stackFrames = arrayOf(StackFrame().apply { id = 1; name = program?.name; source = source(); line = current + lineBase; column = columnBase })
        }
    }

    override fun scopes(a: ScopesArguments) = answer {
        fun scope(n: String, ref: Int) = Scope().apply { name = n; presentationHint = n.lowercase(); variablesReference = ref }
        ScopesResponse().apply { scopes = arrayOf(scope("Locals", LOCALS), scope("Arguments", ARGS)) }
    }

    override fun variables(a: VariablesArguments) = answer {
        val result = when (val ref = a.variablesReference) {
            LOCALS -> vars.entries.mapIndexed { i, (n, v) -> variable(n, v, n).apply { declarationLocationReference = i + 1 } }
            ARGS -> args.mapIndexed { i, s -> Variable().apply { name = "$i"; value = text(s); type = "string" } }
            else -> list(ref).let { (p, l) -> (l as List<Any>).mapIndexed { i, v -> variable("$i", v, "$p[$i]") } }
        }
        VariablesResponse().apply { variables = result.toTypedArray() }
    }

    override fun locations(a: LocationsArguments) = answer {
        val n = vars.keys.elementAtOrNull(a.locationReference - 1) ?: fail("unknown locationReference")
        LocationsResponse().apply { source = source(); line = assignedAt.getValue(n) + lineBase }
    }

    override fun evaluate(a: EvaluateArguments) = answer {
        val v = eval(a.expression)
        EvaluateResponse().apply { result = text(v); type = type(v); variablesReference = ref(v, a.expression.trim()) }
    }

    override fun setVariable(a: SetVariableArguments) = answer {
        val target = if (a.variablesReference == LOCALS) a.name else "${list(a.variablesReference).first}[${a.name}]"
        val v = assign(target, a.value)
        SetVariableResponse().apply { value = text(v); type = type(v); variablesReference = ref(v, target) }
    }

    override fun setExpression(a: SetExpressionArguments) = answer {
        val v = assign(a.expression, a.value)
        SetExpressionResponse().apply { value = text(v); type = type(v); variablesReference = ref(v, a.expression.trim()) }
    }

    override fun disconnect(a: DisconnectArguments?) = done { later { exitProcess(0) } }
}

fun main() {
    val adapter = ScriptDebugAdapter()
    val launcher = DSPLauncher.createServerLauncher(adapter, System.`in`, System.out, Executors.newCachedThreadPool()) { next ->
        MessageConsumer { m -> next.consume(m); if (m is ResponseMessage) adapter.answered() }
    }
    adapter.client = launcher.remoteProxy
    launcher.startListening().get()
    exitProcess(0)
}
