/*
 * Stand-in for the caller's (e.g. an IDE's) index behind StructureSearchProvider, which cannot be
 * had here. It walks the real tree with java.nio.file and keeps the paths the predicate accepts.
 */
package ai.solromex.stubs

import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import java.nio.file.Files
import java.nio.file.Path

object NioStructureSearchProvider : StructureSearchProvider<Path> {
    override fun search(path: Path, predicate: (Path) -> Boolean): Flow<StructureSearchProvider.Result<Path>> = flow {
        Files.walk(path).use { paths ->
            for (p in paths.iterator()) if (predicate(p)) emit(StructureSearchProvider.Result(p))
        }
    }
}
