/*
 * Collects lines into a StringBuilder, each ending in '\n'. build drops every trailing newline, so
 * text { +"a"; newline() } builds "a\n\n" and returns "a".
 */
package ai.solromex.prompt.text

/**
 * Builds plain text: each `+` appends a line.
 */
public open class TextContentBuilder {
    protected val builder: StringBuilder = StringBuilder()

    public operator fun String.unaryPlus() {
        line(this)
    }

    public fun line(text: String) {
        builder.append(text).append('\n')
    }

    public fun newline() {
        builder.append('\n')
    }

    public fun build(): String = builder.toString().trimEnd('\n')
}

public fun text(init: TextContentBuilder.() -> Unit): String = TextContentBuilder().apply(init).build()
