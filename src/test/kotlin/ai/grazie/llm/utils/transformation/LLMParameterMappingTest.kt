/*
 * Tests the mapping between LLMConfig and Attributes in both directions. Converting with
 * toAttributes and back with toLLMConfig must give an equal config with every kind of field
 * filled. A null config must map to the shared Attributes.empty, while empty attributes map to a
 * default LLMConfig, and an unknown default function-call value makes toAttributes throw.
 */
package ai.grazie.llm.utils.transformation

import ai.grazie.model.llm.parameters.LLMCompletionConfig
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.parameters.LLMFunctionCallDTO
import ai.grazie.model.llm.parameters.LLMFunctionDTO
import ai.grazie.model.llm.parameters.LLMFunctionsConfig
import ai.grazie.model.llm.parameters.LLMResponseFormatDTO
import ai.grazie.model.llm.parameters.LLMToolChoiceDTO
import ai.grazie.model.llm.parameters.LLMToolConfig
import ai.grazie.model.llm.parameters.LLMToolDTO
import ai.grazie.utils.attributes.Attributes
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Test

class LLMParameterMappingTest {
    /**
     * A minimal JSON schema object, reused for the response format, the function parameters and
     * the tool parameters.
     */
    private val schema = buildJsonObject { put("type", "object") }

    @Test
    fun `config survives the round trip through attributes`() {
        val config = LLMConfig(
            temperature = 0.3,
            maxTokens = 512,
            stop = listOf("END", "STOP"),
            responseFormat = LLMResponseFormatDTO.Json(schema, "answer"),
            functionsConfig = LLMFunctionsConfig(
                functions = listOf(LLMFunctionDTO("search", "Searches", LLMFunctionDTO.Parameters(schema))),
                functionCall = LLMFunctionCallDTO.Named("search"),
            ),
            tools = LLMToolConfig(
                tools = listOf(LLMToolDTO("read", "Reads a file", LLMToolDTO.Parameters(schema))),
                toolChoice = LLMToolChoiceDTO(named = "read"),
                parallelToolCalls = true,
            ),
            completionConfig = LLMCompletionConfig("Main.kt", "fun main() {}"),
        )

        // Every optional part is set, so the round trip covers each field the mapping has to
        // carry, including nested function and tool lists.
        assertEquals(config, config.toAttributes().toLLMConfig())
    }

    @Test
    fun `null config gives empty attributes`() {
        val config: LLMConfig? = null

        // assertSame, not assertEquals: the null receiver must yield the Attributes.empty instance
        // itself.
        assertSame(Attributes.empty, config.toAttributes())
        assertEquals(LLMConfig(), Attributes.empty.toLLMConfig())
    }

    @Test
    fun `invalid function call default value is rejected`() {
        // "sometimes" is not an accepted function-call mode, so converting it fails with
        // IllegalArgumentException instead of producing attributes.
        val config = LLMConfig(functionsConfig = LLMFunctionsConfig(functionCall = LLMFunctionCallDTO.Default("sometimes")))

        assertThrows(IllegalArgumentException::class.java) { config.toAttributes() }
    }
}
