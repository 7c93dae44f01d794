/*
 * Runs one model tool call: finds the tool by name, decodes its JSON arguments, runs it and
 * encodes the result, firing pipeline events between the stages. An unknown tool, bad arguments or
 * a tool exception come back as a ReceivedToolResult with error text and a null result.
 */
package ai.solromex.agents.core.environment

import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallCompletedContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallFailedContext
import ai.solromex.agents.core.feature.handler.tool.ToolCallStartingContext
import ai.solromex.agents.core.feature.handler.tool.ToolValidationFailedContext
import ai.solromex.agents.core.tools.Tool
import ai.solromex.prompt.message.Message
import ai.solromex.serialization.JSONObject
import ai.solromex.serialization.kotlinx.KotlinxSerializer
import kotlinx.coroutines.CancellationException

/**
 * Runs the model's tool calls against the agent's tools, reporting each step to the pipeline.
 */
public class AIAgentEnvironment internal constructor(private val context: AIAgentContext) {
    /**
     * One serializer serves both for parsing arguments and for encoding results.
     */
    private val serializer = KotlinxSerializer()

    /**
     * Arguments that don't decode give a ToolValidationFailed event and a failed tool that throws
     * gives a ToolCallFailed event; either way the model gets the error text back.
     */
    public suspend fun executeTool(call: Message.Tool.Call): ReceivedToolResult {
        // The registry holds star-projected tools, so the cast lets decoded args go back into
        // execute; an unknown name fires no event.
        @Suppress("UNCHECKED_CAST")
        val tool = context.toolRegistry.getToolOrNull(call.tool) as Tool<Any?, Any?>?
            ?: return ReceivedToolResult(call.id, call.tool, "Tool \"${call.tool}\" is not found", null)
        val args = try {
            // Valid JSON that is not an object fails the cast and lands in the same catch as
            // malformed JSON.
            tool.decodeArgs(serializer.decodeJSONElementFromString(call.content) as JSONObject, serializer)
        } catch (e: Exception) {
            val error = "Invalid arguments for tool \"${tool.name}\": ${e.message}"
            context.pipeline.fire(ToolValidationFailedContext(context, tool, call.content, error))
            return ReceivedToolResult(call.id, call.tool, error, null)
        }
        context.pipeline.fire(ToolCallStartingContext(context, tool, args))
        val result = try {
            tool.execute(args)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            context.pipeline.fire(ToolCallFailedContext(context, tool, args, e))
            return ReceivedToolResult(call.id, call.tool, "Tool \"${tool.name}\" failed: ${e.message}", null)
        }
        context.pipeline.fire(ToolCallCompletedContext(context, tool, args, result))
        // The text goes to the model; the JSON element keeps the structured result.
        return ReceivedToolResult(call.id, call.tool, tool.encodeResultToString(result, serializer), tool.encodeResult(result, serializer))
    }
}
