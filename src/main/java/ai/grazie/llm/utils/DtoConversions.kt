package ai.grazie.llm.utils

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.parameters.LLMFunctionCallDTO
import ai.grazie.model.llm.parameters.LLMFunctionDTO
import ai.grazie.model.llm.parameters.LLMResponseFormatDTO
import ai.grazie.model.llm.parameters.LLMToolDTO

/** Converts a chat function to its DTO. */
public fun toDto(function: LLMFunction): LLMFunctionDTO = LLMFunctionDTO(
    name = function.name,
    description = function.description,
    parameters = function.parameters?.let { LLMFunctionDTO.Parameters(it.schema) }
)

/** Converts a function call mode to its DTO; `auto` and `none` become [LLMFunctionCallDTO.Default]. */
public fun toDto(functionCall: LLMFunctionCall): LLMFunctionCallDTO = when (functionCall) {
    is LLMFunctionCall.Named -> LLMFunctionCallDTO.Named(functionCall.functionName)
    LLMFunctionCall.Auto -> LLMFunctionCallDTO.Default("auto")
    LLMFunctionCall.None -> LLMFunctionCallDTO.Default("none")
}

/** Converts a chat tool to its DTO. */
public fun toDto(tool: LLMTool): LLMToolDTO = LLMToolDTO(
    name = tool.name,
    description = tool.description,
    parameters = tool.parameters?.let { LLMToolDTO.Parameters(it.schema) }
)

/** Converts a response format to its DTO. */
public fun toDto(responseFormat: LLMResponseFormat): LLMResponseFormatDTO = when (responseFormat) {
    is LLMResponseFormat.Json -> LLMResponseFormatDTO.Json(responseFormat.schema, responseFormat.schemaName)
    is LLMResponseFormat.Text -> LLMResponseFormatDTO.Text
}
