/*
 * Checks that WebSearchTool, over LocalFolderWebSearchFeature on a temporary folder, reports only
 * the files and lines that hold a query word.
 */
package ai.grazie.code.features.websearch

import ai.solromex.stubs.LocalFolderWebSearchFeature
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WebSearchToolTest {

    @Test
    fun `lists the matching file and line and not the other file`(@TempDir dir: Path) = runBlocking {
        dir.resolve("coroutines.txt").writeText("Intro\nCoroutines are light threads\nOutro")
        dir.resolve("cooking.txt").writeText("Boil the pasta for ten minutes")

        // The query is lowercased and split into words, so "light THREADS" becomes light and
        // threads. Only line two of coroutines.txt holds one of them, and cooking.txt holds
        // neither, so that file is dropped.
        val result = WebSearchTool(LocalFolderWebSearchFeature(dir)).execute(WebSearchTool.Args("light THREADS"))

        assertTrue("coroutines.txt" in result && "Coroutines are light threads" in result, result)
        assertFalse("Intro" in result || "cooking.txt" in result || "pasta" in result, result)
    }
}
