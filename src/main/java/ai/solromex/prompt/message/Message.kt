package ai.solromex.prompt.message

/**
 * A message of a conversation with a model.
 */
public sealed interface Message {
    public val content: String

    public data class System(override val content: String) : Message

    public data class User(override val content: String) : Message

    /**
     * The model's text answer.
     */
    public data class Response(override val content: String, val metaInfo: ResponseMetaInfo) : Message

    public sealed interface Tool : Message {
        public val id: String?
        public val tool: String

        /**
         * The model asks for [tool] with the JSON arguments in [content].
         */
        public data class Call(
            override val id: String?,
            override val tool: String,
            override val content: String,
            val metaInfo: ResponseMetaInfo,
        ) : Tool

        /**
         * What the tool call [id] gave back, as the model reads it.
         */
        public data class Result(
            override val id: String?,
            override val tool: String,
            override val content: String,
        ) : Tool
    }
}
