package ai.solromex.rag.base.files.filter

import java.nio.file.FileSystems

/**
 * A glob (`*`, `**`, `?`, `[..]`, `{a,b}`) matched against a name or a path string.
 */
public class GlobPattern(public val pattern: String, public val caseSensitive: Boolean = false) {
    private val matcher = FileSystems.getDefault().getPathMatcher(
        "glob:" + if (caseSensitive) pattern else pattern.lowercase()
    )

    public fun matches(value: String): Boolean =
        matcher.matches(java.nio.file.Path.of(if (caseSensitive) value else value.lowercase()))
}
