package ai.grazie.code.agents.micro.context.element

import ai.solromex.prompt.markdown.markdown
import kotlinx.serialization.Serializable

/**
 * A piece of context a caller hands to the agent along with its query.
 */
@Serializable
public data class WrenchAgentContextElement(val title: String, val content: String)

public fun List<WrenchAgentContextElement>.toMarkdown(): String = markdown {
    this@toMarkdown.forEach { element ->
        h2(element.title)
        codeblock(element.content)
        br()
    }
}
