package ai.solromex.prompt.params

import kotlinx.serialization.json.JsonObject

/**
 * Request parameters of a prompt; [schema] asks the model to answer in JSON of that schema.
 */
public data class LLMParams(val schema: Schema? = null) {
    public data class Schema(val name: String, val schema: JsonObject)
}
