package ai.solromex.agents.snapshot.feature

import ai.solromex.serialization.JSONElement
import ai.solromex.serialization.JSONNull
import ai.solromex.serialization.kotlinx.JSONElementSerializer
import kotlinx.serialization.Serializable

/**
 * Represents properties associated with a graph checkpoint.
 *
 * @property nodePath The identifier of the node associated with this graph checkpoint.
 * @property lastOutput The output of the node associated with this graph checkpoint.
 */
@Serializable
public data class GraphCheckpointProperties(
    val nodePath: String,
    @Serializable(with = JSONElementSerializer::class)
    val lastOutput: JSONElement = JSONNull,
)
