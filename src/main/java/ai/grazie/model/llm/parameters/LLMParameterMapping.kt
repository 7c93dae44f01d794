package ai.grazie.model.llm.parameters

/** Maps a config property to the attribute [key] it is stored under. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY)
public annotation class LLMParameterMapping(val key: String)
