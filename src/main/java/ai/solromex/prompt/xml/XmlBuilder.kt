/*
 * Renders nested tags as indented lines. Each tag body is built by a child builder two spaces
 * deeper, and its text is spliced between the open and close tags. Attribute values are escaped,
 * and an empty body becomes a self-closing tag.
 */
package ai.solromex.prompt.xml

import ai.solromex.prompt.text.TextContentBuilder

/**
 * Builds XML-like text: nested tags with attributes, and text lines inside them.
 */
public class XmlBuilder(private val indent: String = "") : TextContentBuilder() {
    public fun tag(name: String, attributes: LinkedHashMap<String, String> = linkedMapOf(), init: XmlBuilder.() -> Unit = {}) {
        val attrs = attributes.entries.joinToString("") { (key, value) -> " $key=\"${escape(value)}\"" }
        val body = XmlBuilder("$indent  ").apply(init).build()
        if (body.isEmpty()) {
            line("$indent<$name$attrs/>")
        } else {
            line("$indent<$name$attrs>")
            // Lines that already carry the child indent, from nested tags, are kept as they are.
            // Plain text lines get that indent added, so xml { tag("a") { +"x" } } gives "<a>\n
            // x\n</a>".
            line(body.lines().joinToString("\n") { if (it.startsWith("$indent  ")) it else "$indent  $it" })
            line("$indent</$name>")
        }
    }

    private fun escape(value: String) = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
}

public fun xml(init: XmlBuilder.() -> Unit): String = XmlBuilder().apply(init).build()
