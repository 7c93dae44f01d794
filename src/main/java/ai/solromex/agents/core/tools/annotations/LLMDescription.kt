package ai.solromex.agents.core.tools.annotations

import kotlinx.serialization.SerialInfo

/**
 * Describes a class or property to the model; kept in the serial descriptor, so tool schemas carry it.
 */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
@SerialInfo
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY)
public annotation class LLMDescription(val description: String)
