package ai.grazie.code.agents.local.strategies.react

import ai.solromex.agents.core.agent.context.AIAgentContext
import ai.solromex.agents.core.agent.entity.AIAgentGraphStrategy
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.message.Message

/**
 * Reason and act: the model answers or calls tools, the tools' results go back to it, until it
 * answers with text or the config's iteration limit is reached.
 */
public class ReActStrategy(private val config: Config) : AIAgentGraphStrategy<String, String> {
    override val name: String = "react"

    public class Config(
        public val history: History? = null,
        public val prefill: Prefill = Prefill(),
    ) {
        /**
         * Before each LLM call the prompt is compressed by [strategy] when [condition] holds.
         */
        public class History(
            public val strategy: suspend (AIAgentContext, Prompt) -> Prompt,
            public val condition: (Prompt) -> Boolean,
        )

        /**
         * Tool messages added without asking the model: [plans] after the input, [actions] after
         * each of the model's tool calls.
         */
        public class Prefill(
            public val plans: suspend (AIAgentEnvironment, Prompt, String) -> List<Message.Tool> = { _, _, _ -> emptyList() },
            public val actions: suspend (AIAgentEnvironment, Prompt, Message.Tool.Call, ReceivedToolResult) -> List<Message.Tool> =
                { _, _, _, _ -> emptyList() },
        )
    }

    override suspend fun execute(context: AIAgentContext, input: String): String? {
        val environment = context.environment
        var prompt = context.config.prompt.let { it.withMessages(it.messages + Message.User(input)) }
        prompt = prompt.withMessages(prompt.messages + config.prefill.plans(environment, prompt, input))
        repeat(context.config.maxAgentIterations) {
            config.history?.let { if (it.condition(prompt)) prompt = it.strategy(context, prompt) }
            val responses = context.requestLLM(prompt)
            prompt = prompt.withMessages(prompt.messages + responses)
            val calls = responses.filterIsInstance<Message.Tool.Call>()
            if (calls.isEmpty()) return responses.filterIsInstance<Message.Response>().lastOrNull()?.content
            for (call in calls) {
                val result = environment.executeTool(call)
                prompt = prompt.withMessages(prompt.messages + result.toMessage())
                prompt = prompt.withMessages(prompt.messages + config.prefill.actions(environment, prompt, call, result))
            }
        }
        error("No answer after ${context.config.maxAgentIterations} iterations")
    }
}
