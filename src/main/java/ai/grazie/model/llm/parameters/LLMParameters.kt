/*
 * Holds one table of attribute key names for LLM parameters. The string constants are used both by
 * LLMParameterMapping on config properties and by LLMParameterDescriptor, which wraps each name in
 * the Key kind it reads with. The nested ToolChoice object holds ready-made typed keys instead of
 * names. A writer and a reader refer to the same map entry only when they use the same constant
 * and the same key kind.
 */
package ai.grazie.model.llm.parameters

import ai.grazie.utils.attributes.Attributes

/** Attribute keys of LLM parameters. */
public object LLMParameters {
    /**
     * Each name carries the llm.parameters. prefix. Renaming a constant changes the entry seen by
     * both the mapping annotation and the descriptor that use it.
     */
    public const val TEMPERATURE: String = "llm.parameters.temperature"
    public const val LENGTH: String = "llm.parameters.length"
    public const val STOP_TOKEN: String = "llm.parameters.stop-token"
    public const val SEED: String = "llm.parameters.seed"
    public const val TOP_P: String = "llm.parameters.top-p"
    public const val TOP_K: String = "llm.parameters.top-k"
    public const val DIMENSION: String = "llm.parameters.dimension"
    public const val RESPONSE_FORMAT: String = "llm.parameters.response-format"
    public const val PREDICTED_OUTPUT: String = "llm.parameters.predicted-output"
    public const val REASONING_EFFORT: String = "llm.parameters.reasoning-effort"
    public const val REASONING_SUMMARY: String = "llm.parameters.reasoning-summary"
    public const val NUMBER_OF_CHOICES: String = "llm.parameters.number-of-choices"
    public const val CACHE_POINTS: String = "llm.parameters.cache-points"
    public const val THINKING_BUDGET: String = "llm.parameters.thinking-budget"
    public const val VERBOSITY: String = "llm.parameters.verbosity"
    public const val PROMPT_CACHE_KEY: String = "llm.parameters.prompt-cache-key"
    public const val FUNCTIONS: String = "llm.parameters.functions"
    public const val FUNCTION_CALL: String = "llm.parameters.function-call"
    public const val TOOLS: String = "llm.parameters.tools"
    public const val PARALLEL_TOOL_CALLS: String = "llm.parameters.parallel-tool-calls"
    public const val COMPLETION_CODE_FILENAME: String = "llm.parameters.completion-code-filename"
    public const val COMPLETION_CODE_CONTEXT: String = "llm.parameters.completion-code-context"

    /** Tool choice keys; [named] holds the tool name, the others a flag. */
    public object ToolChoice {
        /**
         * These are typed Key objects rather than names, so their kind is fixed here: Bool for
         * auto, none and required, and Text for named. The descriptors read them without wrapping.
         */
        public val auto: Attributes.Key.Bool = Attributes.Key.Bool("llm.parameters.tool-choice.auto")
        public val none: Attributes.Key.Bool = Attributes.Key.Bool("llm.parameters.tool-choice.none")
        public val named: Attributes.Key.Text = Attributes.Key.Text("llm.parameters.tool-choice.named")
        public val required: Attributes.Key.Bool = Attributes.Key.Bool("llm.parameters.tool-choice.required")
    }
}
