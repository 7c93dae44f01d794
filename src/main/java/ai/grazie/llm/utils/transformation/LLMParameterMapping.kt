/*
 * Converts an LLMConfig into an Attributes map and back again. toAttributes reads the config's
 * declared properties by reflection. A property with an LLMParameterMapping annotation becomes one
 * typed attribute under the annotation's key. A property without one goes to processDTOProperty,
 * which picks a handler for each nested config type; the handler rebuilds model objects and stores
 * them as JSON, mostly under keys read from annotations on the nested DTO's own properties.
 * toLLMConfig reads each LLMParameterDescriptor back and builds a nested config only when at least
 * one of its fields is present.
 */
package ai.grazie.llm.utils.transformation

import ai.grazie.llm.utils.toDto
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.tool.LLMToolChoice
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.parameters.LLMCompletionConfig
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.parameters.LLMFunctionCallDTO
import ai.grazie.model.llm.parameters.LLMFunctionsConfig
import ai.grazie.model.llm.parameters.LLMParameterMapping
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.parameters.LLMResponseFormatDTO
import ai.grazie.model.llm.parameters.LLMToolChoiceDTO
import ai.grazie.model.llm.parameters.LLMToolConfig
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.Attributes.Key
import ai.grazie.utils.attributes.Attributes.Value
import ai.grazie.utils.json.JSON
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.serializer
import kotlin.reflect.KType
import kotlin.reflect.full.declaredMemberProperties

/**
 * A null receiver gives Attributes.empty. Otherwise each declared property adds zero or more
 * entries, and the result of each put is assigned back to attributes so that it builds up.
 */
public fun LLMConfig?.toAttributes(): Attributes {
    if (this !is LLMConfig) return Attributes.empty
    var attributes = Attributes()
    this::class.declaredMemberProperties.forEach { property ->
        val value = property.getter.call(this)
        val returnType = property.returnType
        // Only the first LLMParameterMapping annotation on a property is used.
        val mappingAnnotation = property.annotations
            .filterIsInstance<LLMParameterMapping>()
            .firstOrNull()
        // A null result adds nothing. This happens for a null property value or for a nested type
        // that no handler recognizes.
        processProperty(value, returnType, mappingAnnotation)?.forEach { (key, attributeValue) ->
            attributes = attributes.put(key, attributeValue)
        }
    }
    return attributes
}

@OptIn(ExperimentalSerializationApi::class)
private fun <T> processProperty(
    value: T,
    returnType: KType,
    mappingAnnotation: LLMParameterMapping?
): Map<Key, Attributes.Value>? {
    // A null value never produces an attribute, even for an annotated property.
    if (value == null) return null
    // Properties without a mapping annotation are nested config DTOs
    if (mappingAnnotation == null) return processDTOProperty(value)
    val key = mappingAnnotation.key
    // String, Long, Double and Boolean map to matching typed keys. Every other type, including Int
    // and collections, becomes a JSON string. Its serializer is looked up from the property's
    // declared KType, so a List<String> value is stored as a JSON array.
    return when(value) {
        is String -> mapOf(Key.Text(key) to Attributes.Value.Text(value))
        is Long -> mapOf(Key.Long(key) to Attributes.Value.Long(value))
        is Double -> mapOf(Key.Double(key) to Attributes.Value.Double(value))
        is Boolean -> mapOf(Key.Bool(key) to Attributes.Value.Bool(value))
        else -> mapOf(Key.Json(key) to Attributes.Value.Json(JSON.Default.string(serializer(returnType), value)))
    }
}

@OptIn(ExperimentalSerializationApi::class)
private fun <T> processDTOProperty(value: T): Map<Key, Value>? {
    // Only these four nested types are handled. Any other unannotated property returns null and is
    // silently dropped.
    return when (value) {
        is LLMFunctionsConfig -> processFunctionsConfigDTO(value)
        is LLMToolConfig -> processToolConfigDTO(value)
        is LLMResponseFormatDTO -> processResponseFormatDTO(value)
        is LLMCompletionConfig -> processCompletionConfigDTO(value)
        else -> null
    }
}

@OptIn(ExperimentalSerializationApi::class)
private fun processResponseFormatDTO(
    value: LLMResponseFormatDTO
): Map<Key, Attributes.Value> {
    // The Json variant copies schema and schemaName, and Text carries no fields. Unlike the other
    // handlers, the key below is a fixed string and is not read from an annotation.
    val responseFormat = when (value) {
        is LLMResponseFormatDTO.Json -> LLMResponseFormat.Json(
            schema = value.schema,
            schemaName = value.schemaName
        )

        is LLMResponseFormatDTO.Text -> LLMResponseFormat.Text()
    }

    return mapOf(
        Key.Json("llm.parameters.response-format") to Attributes.Value.Json(JSON.Default.string(
        serializer<LLMResponseFormat>(),
        responseFormat
    )))
}

@OptIn(ExperimentalSerializationApi::class)
private fun processFunctionsConfigDTO(
    value: LLMFunctionsConfig,
): Map<Key, Attributes.Value>? {
    // Both keys come from annotations on LLMFunctionsConfig. If either annotation is missing, the
    // whole config contributes nothing.
    val functionsKey = LLMFunctionsConfig::functions.annotations
        .filterIsInstance<LLMParameterMapping>()
        .firstOrNull()?.key ?: return null
    val functions = value.functions?.map {
        LLMFunction(
            name = it.name,
            description = it.description,
            parameters = it.parameters?.let { parameters -> LLMFunctionParameters(schema = parameters.schema) }
        )
    }

    val functionCallKey = LLMFunctionsConfig::functionCall.annotations
        .filterIsInstance<LLMParameterMapping>()
        .firstOrNull()?.key ?: return null
    // A Named choice keeps its function name. A Default choice accepts only "auto" or "none"; any
    // other string throws IllegalArgumentException, which escapes from toAttributes.
    val functionCall = value.functionCall?.let { functionCall ->
        when (functionCall) {
            is LLMFunctionCallDTO.Named -> LLMFunctionCall.Named(
                functionName = functionCall.functionName
            )

            is LLMFunctionCallDTO.Default -> when (functionCall.value) {
                "auto" -> LLMFunctionCall.auto
                "none" -> LLMFunctionCall.none
                else -> throw IllegalArgumentException(
                    "Invalid LLMFunctionCallDTO.Default value: ${functionCall.value}. " +
                            "Available values: `auto`, `none`"
                )
            }
        }
    }

    return buildMap {
        if (functionCall != null) put(
            Key.Json(functionCallKey),
            Attributes.Value.Json(
            JSON.Default.string(
                serializer<LLMFunctionCall>(),
                functionCall
            )
        ))
        // An empty function list is omitted in the same way as a null one. With no call and no
        // functions, the map is empty rather than null.
        if (functions?.isNotEmpty() == true) {
            put(
                Key.Json(functionsKey),
                Attributes.Value.Json(
                    JSON.Default.string(
                        serializer<List<LLMFunction>>(),
                        functions,
                    )
                )
            )
        }
    }
}

@OptIn(ExperimentalSerializationApi::class)
private fun processToolConfigDTO(
    value: LLMToolConfig,
): Map<Key, Attributes.Value>? {
    val toolsKey = LLMToolConfig::tools.annotations
        .filterIsInstance<LLMParameterMapping>()
        .firstOrNull()?.key ?: return null
    // Unlike functions, tools is mapped without a null check, so it is always a list and may be
    // empty.
    val tools = value.tools.map {
        LLMTool(
            name = it.name,
            description = it.description,
            parameters = it.parameters?.let { parameters -> LLMTool.Parameters(parameters.schema) }
        )
    }

    // When more than one choice is set, the first match wins in the order auto, none, named,
    // required. For example, if both auto and named are set, only the auto key is written. The key
    // comes from LLMParameters.ToolChoice, not from an annotation. A DTO with every field null
    // throws, while a null toolChoice yields a pair of nulls.
    val (toolChoiceKey, toolChoice) = value.toolChoice?.let {
        val none = it.none
        val auto = it.auto
        val named = it.named
        val required = it.required
        when {
            auto != null -> LLMParameters.ToolChoice.auto to LLMToolChoice.toAttributeValue(LLMToolChoice.Auto(auto))
            none != null -> LLMParameters.ToolChoice.none to LLMToolChoice.toAttributeValue(LLMToolChoice.None(none))
            named != null -> LLMParameters.ToolChoice.named to LLMToolChoice.toAttributeValue(LLMToolChoice.Named(named))
            required != null -> LLMParameters.ToolChoice.required to
                    LLMToolChoice.toAttributeValue(LLMToolChoice.Required(required))
            else -> throw IllegalArgumentException("Invalid LLMToolChoiceDTO")
        }
    } ?: (null to null)

    // A missing annotation here discards the whole tool config, even though tools and toolChoice
    // have already been computed.
    val parallelToolCallsKey = LLMToolConfig::parallelToolCalls.annotations
        .filterIsInstance<LLMParameterMapping>()
        .firstOrNull()?.key ?: return null
    val parallelToolCalls = value.parallelToolCalls

    return buildMap {
        // The toolChoice value was already encoded by LLMToolChoice.toAttributeValue, so it is
        // stored as it is.
        if (toolChoice != null && toolChoiceKey != null) put(toolChoiceKey, toolChoice)
        if (tools.isNotEmpty()) put(
            Key.Json(toolsKey),
            Attributes.Value.Json(
            JSON.Default.string(
                serializer<List<LLMTool>>(),
                tools
            )
        ))
        // parallelToolCalls is written only when it is set explicitly; both false and true are
        // kept.
        if (parallelToolCalls != null) put(
            Key.Bool(parallelToolCallsKey),
            Attributes.Value.Bool(parallelToolCalls)
        )
    }
}

fun processCompletionConfigDTO(value: LLMCompletionConfig): Map<Key, Attributes.Value>? {
    // Both annotation keys must exist, or nothing is written.
    val filenameKey = LLMCompletionConfig::completionCodeFilename.annotations
        .filterIsInstance<LLMParameterMapping>()
        .firstOrNull()?.key ?: return null

    val contextKey = LLMCompletionConfig::completionCodeContext.annotations
        .filterIsInstance<LLMParameterMapping>()
        .firstOrNull()?.key ?: return null

    val filename = value.completionCodeFilename
    val context = value.completionCodeContext

    // Both entries are always written. A null filename or context is stored as an empty Text
    // value.
    return mapOf(
        Key.Text(filenameKey) to Attributes.Value.Text(filename ?: ""),
        Key.Text(contextKey) to Attributes.Value.Text(context ?: "")
    )
}

/**
 * Each descriptor lookup reads one typed attribute from this Attributes. The ::toDto overloads
 * turn the stored model objects back into their DTO forms.
 */
public fun Attributes.toLLMConfig(): LLMConfig {
    val functions = LLMParameterDescriptor.Functions[this]?.map(::toDto)
    val functionCall = LLMParameterDescriptor.FunctionCall[this]?.let(::toDto)

    // A functions config is created only when at least one of its two fields is present. Otherwise
    // the property stays null.
    val functionConfig = if (functions != null || functionCall != null) {
        LLMFunctionsConfig(functions, functionCall)
    } else null

    val parallelToolCalls = LLMParameterDescriptor.ParallelToolCalls[this]
    val autoToolChoice = LLMParameterDescriptor.ToolChoiceAuto[this]
    val noneToolChoice = LLMParameterDescriptor.ToolChoiceNone[this]
    val requiredToolChoice = LLMParameterDescriptor.ToolChoiceRequired[this]
    val namedToolChoice = LLMParameterDescriptor.ToolChoiceNamed[this]
    // The count is used only to test whether any choice exists. All four fields are passed on, so
    // several choices can be set at once here even though toAttributes writes only one.
    val toolChoiceCount = listOf(autoToolChoice, noneToolChoice, requiredToolChoice, namedToolChoice).count { it != null }
    val toolChoice = if (toolChoiceCount != 0) LLMToolChoiceDTO(
        auto = autoToolChoice,
        none = noneToolChoice,
        required = requiredToolChoice,
        named = namedToolChoice
    ) else null

    // Missing tools become an empty list. The tool config still exists if only toolChoice or
    // parallelToolCalls is present.
    val tools = LLMParameterDescriptor.Tools[this]?.map { toDto(it) } ?: emptyList()
    val toolConfig = if (tools.isNotEmpty() || toolChoice != null || parallelToolCalls != null) LLMToolConfig(
        tools = tools,
        toolChoice = toolChoice,
        parallelToolCalls = parallelToolCalls
    ) else null

    val codeCompletionFilename = LLMParameterDescriptor.CompletionCodeFilename[this]
    val codeCompletionContext = LLMParameterDescriptor.CompletionCodeContext[this]

    // The config is built only when at least one of the two values is present.
    val completionConfig = if (codeCompletionFilename != null || codeCompletionContext != null) {
        LLMCompletionConfig(
            codeCompletionFilename,
            codeCompletionContext,
        )
    } else null

    // Scalar parameters are read directly from their descriptors. Only responseFormat is converted
    // from its model type to its DTO type.
    return LLMConfig(
        tools = toolConfig,
        temperature = LLMParameterDescriptor.Temperature[this],
        functionsConfig = functionConfig,
        maxTokens = LLMParameterDescriptor.Length[this],
        stop = LLMParameterDescriptor.StopToken[this],
        seed = LLMParameterDescriptor.Seed[this],
        topP = LLMParameterDescriptor.TopP[this],
        topK = LLMParameterDescriptor.TopK[this],
        dimensions = LLMParameterDescriptor.Dimension[this],
        responseFormat = LLMParameterDescriptor.ResponseFormat[this]?.let(::toDto),
        prediction = LLMParameterDescriptor.PredictedOutput[this],
        reasoningEffort = LLMParameterDescriptor.ReasoningEffort[this],
        reasoningSummary = LLMParameterDescriptor.ReasoningSummary[this],
        numberOfChoices = LLMParameterDescriptor.NumberOfChoices[this],
        cachePoints = LLMParameterDescriptor.CachePoints[this],
        completionConfig = completionConfig,
        thinkingBudgetTokens = LLMParameterDescriptor.ThinkingBudget[this],
        verbosity = LLMParameterDescriptor.Verbosity[this],
        promptCacheKey = LLMParameterDescriptor.PromptCacheKey[this]
    )
}
