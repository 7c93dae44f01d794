/*
 * Stand-in for the internet search service behind WebSearchFeature (it cannot be reached here).
 * It searches the text files under a local folder for the query's words, case-insensitively, and
 * returns each matching file with its matching lines, files that match the most words first.
 */
package ai.solromex.stubs

import ai.grazie.code.features.websearch.WebSearchFeature
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.readLines

class LocalFolderWebSearchFeature(private val folder: Path) : WebSearchFeature {
    override suspend fun search(query: String): List<WebSearchFeature.Result> {
        val words = query.lowercase().split(Regex("\\W+")).filter { it.isNotEmpty() }.toSet()
        val files = Files.walk(folder).use { paths -> paths.filter { it.isRegularFile() }.sorted().toList() }
        return files.mapNotNull { file ->
            // Files that are not UTF-8 text are skipped.
            val lines = runCatching { file.readLines() }.getOrNull() ?: return@mapNotNull null
            val matching = lines.filter { line -> words.any { it in line.lowercase() } }
            if (matching.isEmpty()) return@mapNotNull null
            val matched = words.count { word -> matching.any { word in it.lowercase() } }
            matched to WebSearchFeature.Result(file.fileName.toString(), file.toUri().toString(), matching.joinToString("\n"))
        }.sortedByDescending { it.first }.map { it.second }
    }
}
