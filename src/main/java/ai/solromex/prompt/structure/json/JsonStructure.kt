package ai.solromex.prompt.structure.json

import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.params.LLMParams
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Builds the JSON schema of a serial descriptor; [json] is the format the answers are parsed with.
 */
public interface JsonSchemaGenerator {
    public fun generate(json: Json, descriptor: SerialDescriptor): JsonObject
}

/**
 * A structure the model answers in as JSON: the [schema] to request it, a [definition] text that
 * describes it, and [parse] to read an answer back.
 */
public class JsonStructure<T> private constructor(
    public val schema: LLMParams.Schema,
    public val definition: String,
    private val serializer: KSerializer<T>,
    private val json: Json,
) {
    /**
     * Parses a JSON answer, also one wrapped in a ``` or ```json fence.
     */
    public fun parse(text: String): T =
        json.decodeFromString(serializer, text.trim().removePrefix("```").removePrefix("json").removeSuffix("```"))

    public companion object {
        public val defaultJson: Json = Json { ignoreUnknownKeys = true; explicitNulls = false }

        public fun defaultDefinitionPrompt(name: String, schema: JsonObject): String = markdown {
            h3("Structure $name")
            +"Answer with JSON only, matching this JSON schema:"
            codeblock(schema.toString(), "json")
        }

        public fun <T> create(
            name: String,
            serializer: KSerializer<T>,
            json: Json,
            generator: JsonSchemaGenerator,
            definitionPrompt: (String, JsonObject) -> String = Companion::defaultDefinitionPrompt,
        ): JsonStructure<T> {
            val schema = generator.generate(json, serializer.descriptor)
            return JsonStructure(LLMParams.Schema(name, schema), definitionPrompt(name, schema), serializer, json)
        }
    }
}
