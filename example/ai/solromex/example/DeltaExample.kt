package ai.solromex.example

import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.swe.wrench.DeltaAgent
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.stubs.NioFileSystemProvider
import ai.solromex.stubs.NioStructureSearchProvider
import ai.solromex.stubs.ProcessExecuteCommandFeature
import ai.solromex.stubs.ScriptedPromptExecutor
import ai.solromex.stubs.ScriptedPromptExecutor.Reply
import kotlinx.coroutines.runBlocking
import java.nio.file.Path
import kotlin.io.path.absolute
import kotlin.io.path.readLines

/**
 * Runs DeltaAgent on the project folder in args[0] with the model replies scripted in args[1], one
 * per line: `call <tool> <json arguments>` or `text <answer>`; `$ROOT` stands for the folder.
 * Prints each tool call with its result and the agent's answer.
 */
fun main(args: Array<String>) = runBlocking {
    val root = Path.of(args[0]).absolute().normalize()
    val replies = Path.of(args[1]).readLines().filter { it.isNotBlank() }.map { line ->
        val (kind, rest) = line.replace("\$ROOT", root.toString()).split(" ", limit = 2)
        if (kind == "call") Reply.ToolCall(rest.substringBefore(" "), rest.substringAfter(" ")) else Reply.Text(rest)
    }
    val executor = ScriptedPromptExecutor(replies)
    val printer: EventHandlerConfig.() -> Unit = {
        onToolCallCompleted { println("${it.tool.name}(${it.toolArgs}) -> ${it.result}") }
        onToolCallFailed { println("${it.tool.name}(${it.toolArgs}) failed: ${it.throwable.message}") }
        onToolValidationFailed { println("${it.tool.name}(${it.arguments}) invalid: ${it.error}") }
    }
    val find = FindMicroAgent(NioFileSystemProvider, NioStructureSearchProvider, printer, executor)
    val agent = DeltaAgent(root, null, find, ProcessExecuteCommandFeature(), NioFileSystemProvider, printer, executor)
    println("Answer: " + agent.execute("Make the greeting say hello to the world"))
}
