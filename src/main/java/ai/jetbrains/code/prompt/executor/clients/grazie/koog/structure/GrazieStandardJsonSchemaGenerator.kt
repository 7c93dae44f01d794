/*
 * Builds a JSON schema from a kotlinx.serialization descriptor by recursing through schema. Each
 * call first adds an optional description, taken from an explicit argument or else from the
 * descriptor's own LLMDescription. It then maps the descriptor kind: primitives and enums become
 * scalar types, lists and maps get items and additionalProperties, sealed types become oneOf, and
 * all other kinds become objects through putObject. For sealed subclasses, the class discriminator
 * of the Json configuration is passed down, so each branch gets a required string property fixed
 * to its serial name.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.structure

import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.structure.json.JsonSchemaGenerator
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.elementDescriptors
import kotlinx.serialization.descriptors.elementNames
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

/**
 * JSON schema of a descriptor: objects with properties and required names, arrays, enums, and
 * sealed types as `oneOf` their subclasses told apart by the format's class discriminator;
 * [LLMDescription]s become descriptions.
 */
@OptIn(ExperimentalSerializationApi::class)
public object GrazieStandardJsonSchemaGenerator : JsonSchemaGenerator {
    override fun generate(json: Json, descriptor: SerialDescriptor): JsonObject = schema(json, descriptor)

    private fun schema(json: Json, d: SerialDescriptor, description: String? = null, discriminator: String? = null): JsonObject =
        buildJsonObject {
            (description ?: describe(d.annotations))?.let { put("description", it) }
            when (d.kind) {
                PrimitiveKind.STRING, PrimitiveKind.CHAR -> put("type", "string")
                PrimitiveKind.BOOLEAN -> put("type", "boolean")
                // All integer kinds map to integer and both floating kinds to number. No range
                // limits are emitted.
                PrimitiveKind.BYTE, PrimitiveKind.SHORT, PrimitiveKind.INT, PrimitiveKind.LONG -> put("type", "integer")
                PrimitiveKind.FLOAT, PrimitiveKind.DOUBLE -> put("type", "number")
                SerialKind.ENUM -> {
                    put("type", "string")
                    putJsonArray("enum") { d.elementNames.forEach { add(it) } }
                }
                StructureKind.LIST -> {
                    put("type", "array")
                    // A list descriptor has a single element descriptor, the item type, at index
                    // 0.
                    put("items", schema(json, d.getElementDescriptor(0)))
                }
                StructureKind.MAP -> {
                    put("type", "object")
                    // Index 1 of a map descriptor is the value type. Keys get no schema, since
                    // JSON object keys are strings.
                    put("additionalProperties", schema(json, d.getElementDescriptor(1)))
                }
                // A sealed descriptor holds the discriminator, then a descriptor whose elements are the subclasses.
                PolymorphicKind.SEALED -> putJsonArray("oneOf") {
                    d.getElementDescriptor(1).elementDescriptors.forEach {
                        // Only the direct subclass schemas receive the discriminator. Their nested
                        // properties recurse without it.
                        add(schema(json, it, discriminator = json.configuration.classDiscriminator))
                    }
                }
                else -> putObject(json, d, discriminator)
            }
        }

    private fun JsonObjectBuilder.putObject(json: Json, d: SerialDescriptor, discriminator: String?) {
        put("type", "object")
        putJsonObject("properties") {
            // The discriminator property allows only this subclass's serial name, which tells the
            // oneOf branches apart.
            discriminator?.let { putJsonObject(it) { put("type", "string"); putJsonArray("enum") { add(d.serialName) } } }
            for (i in 0 until d.elementsCount) {
                // An LLMDescription on the property is passed in and takes precedence. Without
                // one, the description falls back to the property type's own annotation.
                put(d.getElementName(i), schema(json, d.getElementDescriptor(i), describe(d.getElementAnnotations(i))))
            }
        }
        putJsonArray("required") {
            discriminator?.let { add(it) }
            // Optional elements, which are those with default values, are left out of required.
            for (i in 0 until d.elementsCount) if (!d.isElementOptional(i)) add(d.getElementName(i))
        }
    }

    /**
     * Only the first LLMDescription counts. The result is null when the annotations contain none.
     */
    private fun describe(annotations: List<Annotation>): String? =
        annotations.filterIsInstance<LLMDescription>().firstOrNull()?.description
}
