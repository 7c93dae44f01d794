package ai.solromex.agents.core.tools

import kotlinx.serialization.json.JsonObject

/**
 * What the model is told of a tool: its name, description and the JSON schema of its arguments.
 */
public data class ToolDescriptor(val name: String, val description: String, val parameters: JsonObject)
