/*
 * Gives each LLM parameter a typed reader over Attributes. Each descriptor object wraps a lambda
 * that is fixed at construction. Text, Bool and Double parameters look up a key of that kind
 * directly. Integer, list and structured parameters go through the private json helper, which
 * fetches a Json key and decodes its string with JSON.Default.parse. A caller reads a value with
 * descriptor[attributes] and gets null when it is absent. The key kind must match the kind used
 * when the value was put.
 */
package ai.grazie.model.llm.definitions

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.Attributes.Key
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.serializer

/**
 * Reads one LLM parameter from [Attributes], using the key and key kind it is written with.
 */
public sealed class LLMParameterDescriptor<T : Any>(private val read: (Attributes) -> T?) {
    /** The parameter's value, or null when absent. */
    public operator fun get(attributes: Attributes): T? = read(attributes)

    /**
     * Functions and the function call mode are stored as JSON text and decoded by the helper. A
     * malformed string makes parse throw instead of returning null.
     */
    public data object Functions : LLMParameterDescriptor<List<LLMFunction>>(
        json(LLMParameters.FUNCTIONS, ListSerializer(LLMFunction.serializer()))
    )
    public data object FunctionCall : LLMParameterDescriptor<LLMFunctionCall>(
        json(LLMParameters.FUNCTION_CALL, serializer<LLMFunctionCall>())
    )
    /**
     * Attributes are keyed by the whole Key object, so a flag put under a Json or Text key of the
     * same name is a different entry and reads as null here.
     */
    public data object ParallelToolCalls : LLMParameterDescriptor<Boolean>(
        { it[Key.Bool(LLMParameters.PARALLEL_TOOL_CALLS)] }
    )
    /**
     * The tool choice readers use the prebuilt keys from LLMParameters.ToolChoice. Those keys
     * match what LLMToolChoice.toAttributeValue produces: a Bool for the three flags and Text for
     * named.
     */
    public data object ToolChoiceAuto : LLMParameterDescriptor<Boolean>({ it[LLMParameters.ToolChoice.auto] })
    public data object ToolChoiceNone : LLMParameterDescriptor<Boolean>({ it[LLMParameters.ToolChoice.none] })
    public data object ToolChoiceRequired : LLMParameterDescriptor<Boolean>({ it[LLMParameters.ToolChoice.required] })
    public data object ToolChoiceNamed : LLMParameterDescriptor<String>({ it[LLMParameters.ToolChoice.named] })
    public data object Tools : LLMParameterDescriptor<List<LLMTool>>(
        json(LLMParameters.TOOLS, ListSerializer(LLMTool.serializer()))
    )
    public data object CompletionCodeFilename : LLMParameterDescriptor<String>(
        { it[Key.Text(LLMParameters.COMPLETION_CODE_FILENAME)] }
    )
    public data object CompletionCodeContext : LLMParameterDescriptor<String>(
        { it[Key.Text(LLMParameters.COMPLETION_CODE_CONTEXT)] }
    )
    /**
     * Temperature and TopP read Double keys directly, with no JSON decoding.
     */
    public data object Temperature : LLMParameterDescriptor<Double>({ it[Key.Double(LLMParameters.TEMPERATURE)] })
    /**
     * Integers are read from a Json key and not from a Long key. For example, the stored text 512
     * decodes to 512, while a value put under Key.Long reads as null.
     */
    public data object Length : LLMParameterDescriptor<Int>(json(LLMParameters.LENGTH, Int.serializer()))
    public data object StopToken : LLMParameterDescriptor<List<String>>(
        json(LLMParameters.STOP_TOKEN, ListSerializer(String.serializer()))
    )
    public data object Seed : LLMParameterDescriptor<Int>(json(LLMParameters.SEED, Int.serializer()))
    public data object TopP : LLMParameterDescriptor<Double>({ it[Key.Double(LLMParameters.TOP_P)] })
    public data object TopK : LLMParameterDescriptor<Int>(json(LLMParameters.TOP_K, Int.serializer()))
    public data object Dimension : LLMParameterDescriptor<Int>(json(LLMParameters.DIMENSION, Int.serializer()))
    /**
     * Decodes the sealed LLMResponseFormat, so the stored JSON must carry the subclass tag json or
     * text.
     */
    public data object ResponseFormat : LLMParameterDescriptor<LLMResponseFormat>(
        json(LLMParameters.RESPONSE_FORMAT, LLMResponseFormat.serializer())
    )
    public data object PredictedOutput : LLMParameterDescriptor<String>(
        { it[Key.Text(LLMParameters.PREDICTED_OUTPUT)] }
    )
    public data object ReasoningEffort : LLMParameterDescriptor<String>(
        { it[Key.Text(LLMParameters.REASONING_EFFORT)] }
    )
    public data object ReasoningSummary : LLMParameterDescriptor<String>(
        { it[Key.Text(LLMParameters.REASONING_SUMMARY)] }
    )
    public data object NumberOfChoices : LLMParameterDescriptor<Int>(
        json(LLMParameters.NUMBER_OF_CHOICES, Int.serializer())
    )
    /**
     * Cache points are stored as a JSON array of integers, such as [2, 5], which decodes to a
     * List<Int>.
     */
    public data object CachePoints : LLMParameterDescriptor<List<Int>>(
        json(LLMParameters.CACHE_POINTS, ListSerializer(Int.serializer()))
    )
    public data object ThinkingBudget : LLMParameterDescriptor<Int>(
        json(LLMParameters.THINKING_BUDGET, Int.serializer())
    )
    public data object Verbosity : LLMParameterDescriptor<String>({ it[Key.Text(LLMParameters.VERBOSITY)] })
    public data object PromptCacheKey : LLMParameterDescriptor<String>(
        { it[Key.Text(LLMParameters.PROMPT_CACHE_KEY)] }
    )
}

/** Reads the JSON string stored under [name] and decodes it with [serializer]. */
private fun <T : Any> json(name: String, serializer: KSerializer<T>): (Attributes) -> T? =
    { attributes -> attributes[Key.Json(name)]?.let { JSON.Default.parse(serializer, it) } }
