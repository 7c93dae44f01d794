package ai.solromex.agents.core.tools

import ai.solromex.serialization.JSONElement
import ai.solromex.serialization.JSONObject
import ai.solromex.serialization.JSONSerializer
import kotlinx.serialization.KSerializer

/**
 * A tool the model may call: typed arguments in, a typed result out, both through their serializers.
 */
public abstract class Tool<TArgs, TResult>(
    public val argsSerializer: KSerializer<TArgs>,
    public val resultSerializer: KSerializer<TResult>,
    public val name: String,
    public val description: String,
) {
    public abstract suspend fun execute(args: TArgs): TResult

    public fun encodeArgsToString(args: TArgs, serializer: JSONSerializer): String =
        serializer.encodeToString(args, argsSerializer)

    public fun decodeArgs(args: JSONObject, serializer: JSONSerializer): TArgs =
        serializer.decodeFromJSONElement(args, argsSerializer)

    public fun encodeResult(result: TResult, serializer: JSONSerializer): JSONElement =
        serializer.encodeToJSONElement(result, resultSerializer)

    public fun decodeResult(result: JSONElement, serializer: JSONSerializer): TResult =
        serializer.decodeFromJSONElement(result, resultSerializer)

    /**
     * The text the model gets back for [result]: a text result as it is, else JSON, unless a tool
     * renders it otherwise.
     */
    public open fun encodeResultToString(result: TResult, serializer: JSONSerializer): String =
        result as? String ?: serializer.encodeToString(result, resultSerializer)
}

/**
 * Thrown by [fail]: the tool call failed and [message] goes back to the model.
 */
public class ToolException(override val message: String) : Exception(message)

public fun fail(message: String): Nothing = throw ToolException(message)
