package ai.grazie.code.features.websearch

/**
 * Searches the web: the host supplies the search service.
 */
public interface WebSearchFeature {
    public suspend fun search(query: String): List<Result>

    public data class Result(val title: String, val url: String, val snippet: String)
}
