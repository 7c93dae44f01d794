package ai.grazie.code.files.model.search.structure

import kotlinx.coroutines.flow.Flow

/**
 * The host's index of the file tree, searched by path.
 */
public interface StructureSearchProvider<Path> {
    /**
     * The paths under [path] that [predicate] accepts, lazily.
     */
    public fun search(path: Path, predicate: (Path) -> Boolean): Flow<Result<Path>>

    public data class Result<Path>(public val path: Path)
}
