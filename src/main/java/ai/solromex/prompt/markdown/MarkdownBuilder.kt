/*
 * A markdown DSL over the inherited line, newline and build. Block methods emit whole lines, while
 * ListBuilder and LineBuilder first collect items or inline text and then emit them.
 */
package ai.solromex.prompt.markdown

import ai.solromex.prompt.text.TextContentBuilder

/**
 * Builds markdown text: headings, lists, quotes, code blocks and inline-formatted lines.
 */
public class MarkdownBuilder : TextContentBuilder() {
    public fun h1(text: String): Unit = heading(1, text)
    public fun h2(text: String): Unit = heading(2, text)
    public fun h3(text: String): Unit = heading(3, text)

    /**
     * Level n writes n hashes and a space, so heading(2, "Usage") writes "## Usage".
     */
    private fun heading(level: Int, text: String) {
        line("#".repeat(level) + " " + text)
    }

    public fun br() {
        newline()
    }

    public fun bulleted(init: ListBuilder.() -> Unit) {
        ListBuilder().apply(init).items.forEach { line("- $it") }
    }

    public fun numbered(init: ListBuilder.() -> Unit) {
        // Numbering is the index plus one, so items a and b give "1. a" and "2. b".
        ListBuilder().apply(init).items.forEachIndexed { index, item -> line("${index + 1}. $item") }
    }

    public fun blockquote(text: String) {
        // Each line gets its own prefix, so "a\nb" becomes "> a" and then "> b".
        text.lines().forEach { line("> $it") }
    }

    /**
     * An empty language leaves a bare ``` fence.
     */
    public fun codeblock(code: String, language: String = "") {
        line("```$language")
        line(code)
        line("```")
    }

    /**
     * Inline parts are concatenated with no separator; call space() between them where needed.
     */
    public fun line(init: LineBuilder.() -> Unit) {
        line(LineBuilder().apply(init).text.toString())
    }

    public class ListBuilder {
        internal val items = mutableListOf<String>()

        public fun item(text: String) {
            items.add(text)
        }
    }

    public class LineBuilder {
        internal val text = StringBuilder()

        public fun text(value: String) {
            text.append(value)
        }

        public fun bold(value: String) {
            text.append("**").append(value).append("**")
        }

        public fun code(value: String) {
            text.append('`').append(value).append('`')
        }

        public fun space() {
            text.append(' ')
        }
    }
}

/**
 * Each call uses a fresh builder, so separate documents never share text.
 */
public fun markdown(init: MarkdownBuilder.() -> Unit): String = MarkdownBuilder().apply(init).build()
