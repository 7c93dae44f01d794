/*
 * Checks the text builders used for prompts. The markdown and xml DSLs must produce exact strings,
 * and JsonStructure must build a JSON schema from a serializer and parse model replies back into
 * objects. Both JSON tests use GrazieStandardJsonSchemaGenerator, and the last one sets a custom
 * class discriminator to cover sealed types.
 */
package ai.solromex.prompt

import ai.jetbrains.code.prompt.executor.clients.grazie.koog.structure.GrazieStandardJsonSchemaGenerator
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.structure.json.JsonStructure
import ai.solromex.prompt.xml.xml
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PromptBuildersTest {
    /**
     * note has a default, so the schema lists it but does not require it; the LLMDescription on
     * file becomes that property's description.
     */
    @Serializable
    data class Hit(
        @property:LLMDescription("Matched file")
        val file: String,
        val lines: List<Int>,
        val note: String = "",
    )

    /**
     * The SerialName values file and symbol are the discriminator values expected both in the
     * schema and in replies.
     */
    @Serializable
    sealed interface Ref {
        @Serializable @SerialName("file")
        data class File(val path: String) : Ref

        @Serializable @SerialName("symbol")
        data class Symbol(val name: String) : Ref
    }

    @Test
    fun `markdown renders headings, lists, code blocks and inline lines`() {
        val text = markdown {
            h2("Results")
            bulleted { item("a"); item("b") }
            numbered { item("first"); item("second") }
            codeblock("val x = 1", "kotlin")
            line { bold("Glob:"); space(); code("*.kt") }
        }
        // Elements are separated by newlines with none after the last, numbered items count from
        // 1, and the inline parts of line are joined directly, with space adding one blank.
        assertEquals(
            "## Results\n- a\n- b\n1. first\n2. second\n```kotlin\nval x = 1\n```\n**Glob:** `*.kt`",
            text,
        )
    }

    @Test
    fun `xml nests tags with escaped attributes and self-closes empty ones`() {
        val text = xml {
            tag("matches", linkedMapOf("glob" to "a\"b")) {
                tag("file", linkedMapOf("path" to "/x")) { +"body" }
                tag("folder", linkedMapOf("path" to "/y"))
            }
        }
        // Children are indented two spaces per level, the quote in a"b is escaped as &quot;, text
        // content sits on its own indented line, and the childless folder tag self-closes.
        assertEquals(
            "<matches glob=\"a&quot;b\">\n  <file path=\"/x\">\n    body\n  </file>\n  <folder path=\"/y\"/>\n</matches>",
            text,
        )
    }

    @Test
    fun `json structure describes the fields and parses plain and fenced replies`() {
        val structure = JsonStructure.create("Hit", Hit.serializer(), JsonStructure.defaultJson, GrazieStandardJsonSchemaGenerator)
        val schema = structure.schema.schema
        val properties = schema["properties"]!!.jsonObject
        // Properties keep the fields' declaration order.
        assertEquals(listOf("file", "lines", "note"), properties.keys.toList())
        assertEquals("Matched file", properties["file"]!!.jsonObject["description"]!!.jsonPrimitive.content)
        // List<Int> becomes an array whose items have type integer.
        assertEquals("integer", properties["lines"]!!.jsonObject["items"]!!.jsonObject["type"]!!.jsonPrimitive.content)
        assertEquals(listOf("file", "lines"), schema["required"]!!.jsonArray.map { it.jsonPrimitive.content })

        val expected = Hit("A.kt", listOf(3, 7))
        // The extra key does not make parsing fail, and the missing note takes its default "".
        assertEquals(expected, structure.parse("""{"file":"A.kt","lines":[3,7],"extra":1}"""))
        // A reply wrapped in a json code fence parses to the same object.
        assertEquals(expected, structure.parse("```json\n{\"file\":\"A.kt\",\"lines\":[3,7]}\n```"))
    }

    @Test
    fun `sealed subclasses carry the discriminator the parser expects`() {
        // Copies the settings of defaultJson and only renames the discriminator key to kind.
        val json = Json(JsonStructure.defaultJson) { classDiscriminator = "kind" }
        val structure = JsonStructure.create("Refs", ListSerializer(Ref.serializer()), json, GrazieStandardJsonSchemaGenerator)
        // A list of sealed types gives an array schema whose items offer one variant per subclass,
        // each fixing kind to a single enum value.
        val variants = structure.schema.schema["items"]!!.jsonObject["oneOf"]!!.jsonArray.map { it.jsonObject }
        assertEquals(
            listOf("file", "symbol"),
            variants.map { it["properties"]!!.jsonObject["kind"]!!.jsonObject["enum"]!!.jsonArray.single().jsonPrimitive.content },
        )
        // Symbol requires kind as well as name, so the discriminator is mandatory in each variant.
        assertEquals(listOf("kind", "name"), variants[1]["required"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals(listOf(Ref.File("a.kt"), Ref.Symbol("Foo")), structure.parse("""[{"kind":"file","path":"a.kt"},{"kind":"symbol","name":"Foo"}]"""))
    }
}
