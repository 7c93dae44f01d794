/*
 * Holds a worked web search run that shows the model the expected pattern: a question, one
 * web_search call, its result, and a response with a summary and its sources.
 */
package ai.grazie.code.agents.micro.query.search

import ai.solromex.prompt.message.Message
import ai.solromex.prompt.message.ResponseMetaInfo
import kotlin.time.Clock

/**
 * Sample trajectories shown to the web search agent in its system prompt.
 */
internal object WebSearchMicroAgentExamples {
    /**
     * Made once with the system clock and shared by the call and the response messages.
     */
    private val metaInfo = ResponseMetaInfo.create(Clock.System)

    /**
     * Each inner list is one trajectory, and the call and result share the id 1, which pairs them.
     */
    val examples: List<List<Message>> = listOf(
        listOf(
            Message.User("How do I read a file line by line in Kotlin?"),
            Message.Tool.Call("1", "web_search", """{"query":"kotlin read file line by line"}""", metaInfo),
            Message.Tool.Result(
                "1", "web_search",
                "Kotlin docs (https://kotlinlang.org/api/core/kotlin-stdlib/kotlin.io/for-each-line.html): File.forEachLine reads a file line by line."
            ),
            Message.Response(
                "**Summary:** Use `File(path).forEachLine { line -> ... }` or `useLines { }` for lazy reading.\n" +
                    "**Sources:** https://kotlinlang.org/api/core/kotlin-stdlib/kotlin.io/for-each-line.html",
                metaInfo
            ),
        ),
    )
}
