/*
 * Exercises the file tools against real files in a JUnit temporary folder, through
 * NioFileSystemProvider, which maps each operation onto java.nio.file. Each test writes its files
 * with the file helper, runs one tool's execute inside runBlocking and checks either the returned
 * model or the disk. Failures are expected as ToolException, and each failing case also checks
 * that nothing on disk changed.
 */
package ai.solromex.agents.ext.tool.file

import ai.grazie.code.features.edit.EditFileTool
import ai.grazie.code.files.tool.read.PathExistsTool
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.grazie.code.files.tool.write.CreateFolderTool
import ai.grazie.code.files.tool.write.DeleteTool
import ai.grazie.code.files.tool.write.MoveTool
import ai.solromex.agents.core.tools.ToolException
import ai.solromex.rag.base.files.model.FileSize
import ai.solromex.rag.base.files.model.FileSystemEntry
import ai.solromex.stubs.NioFileSystemProvider
import ai.solromex.stubs.NioStructureSearchProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText

class FileToolsTest {
    @TempDir
    lateinit var dir: Path

    private val fs = NioFileSystemProvider

    /**
     * Writes text to a path under dir, creating missing parent folders first, and returns that
     * path.
     */
    private fun file(relative: String, text: String = "x"): Path =
        dir.resolve(relative).also { it.parent.createDirectories(); it.writeText(text) }

    /**
     * Throws when the folder was left unexpanded (null entries), and when no child or more than
     * one has that name.
     */
    private fun FileSystemEntry.Folder.child(name: String) = entries!!.single { it.name == name }

    @Test
    fun `listing to depth 2 keeps nested entries and leaves deeper folders unexpanded`() = runBlocking {
        file("top.txt", "one\ntwo")
        file(".hidden")
        file("a/mid.txt")
        file("a/b/deep1.txt")
        file("a/b/deep2.txt")

        // depth = 2 expands the root and its direct subfolders: a's entries are listed, but a/b
        // comes back with null entries.
        val root = ListDirectoryTool(fs).execute(ListDirectoryTool.Args(dir.toString(), depth = 2)).root as FileSystemEntry.Folder

        // "one\ntwo" is 7 bytes and 2 lines, and the size lists both measures in that order.
        assertEquals(listOf(FileSize.Bytes(7), FileSize.Lines(2)), (root.child("top.txt") as FileSystemEntry.File).size)
        assertTrue(root.child(".hidden").isHidden)
        val a = root.child("a") as FileSystemEntry.Folder
        assertTrue(a.child("mid.txt") is FileSystemEntry.File)
        assertNull((a.child("b") as FileSystemEntry.Folder).entries)

        // At depth 1 only the root is expanded, so a already has null entries.
        val shallow = ListDirectoryTool(fs).execute(ListDirectoryTool.Args(dir.toString(), depth = 1)).root as FileSystemEntry.Folder
        assertNull((shallow.child("a") as FileSystemEntry.Folder).entries)
    }

    @Test
    fun `read returns the content, fails on a missing path, and existence tells both apart`() = runBlocking {
        val path = file("notes.md", "hello\nworld")
        val read = ReadFileTool(fs)

        assertEquals(FileSystemEntry.File.Content.Text("hello\nworld"), read.execute(ReadFileTool.Args(path.toString())).content)
        // A missing file gives ToolException, not empty content, while PathExistsTool answers
        // false for the same path without throwing.
        assertThrows<ToolException> { runBlocking { read.execute(ReadFileTool.Args(dir.resolve("none.md").toString())) } }
        assertTrue(PathExistsTool(fs).execute(PathExistsTool.Args(path.toString())))
        assertFalse(PathExistsTool(fs).execute(PathExistsTool.Args(dir.resolve("none.md").toString())))
    }

    @Test
    fun `edit replaces the original text and fails when it is absent`() = runBlocking {
        val path = file("Main.kt", "val a = 1\nval b = 2\n")
        val edit = EditFileTool(fs)

        // Only the exact text "val b = 2" is replaced; the first line and the trailing newline
        // stay.
        edit.execute(EditFileTool.Args(path.toString(), original = "val b = 2", replacement = "val b = 3"))
        assertEquals("val a = 1\nval b = 3\n", path.readText())

        // "val c" is not in the file, so the edit throws and the file is left as it was, which the
        // next assertion checks.
        assertThrows<ToolException> {
            runBlocking { edit.execute(EditFileTool.Args(path.toString(), original = "val c", replacement = "")) }
        }
        assertEquals("val a = 1\nval b = 3\n", path.readText())
    }

    @Test
    fun `an empty original creates the file`() = runBlocking {
        val path = dir.resolve("new/File.kt")
        // An empty original has nothing to match: the replacement becomes the whole file, and the
        // missing folder new is created along the way.
        EditFileTool(fs).execute(EditFileTool.Args(path.toString(), original = "", replacement = "fun main() {}"))
        assertEquals("fun main() {}", path.readText())
    }

    @Test
    fun `create, move and delete change the disk`() = runBlocking {
        val folder = dir.resolve("x/y")
        CreateFolderTool(fs).execute(CreateFolderTool.Args(folder.toString()))
        assertTrue(Files.isDirectory(folder))

        val source = file("x/y/f.txt")
        val target = dir.resolve("x/g.txt")
        MoveTool(fs).execute(MoveTool.Args(source.toString(), target.toString()))
        assertFalse(Files.exists(source))
        assertTrue(Files.exists(target))

        // After the move, x still holds the empty y and g.txt, so this checks that delete removes
        // a non-empty folder.
        DeleteTool(fs).execute(DeleteTool.Args(dir.resolve("x").toString()))
        assertFalse(Files.exists(dir.resolve("x")))
    }

    @Test
    fun `glob search finds a file by pattern`() = runBlocking {
        file("src/App.kt")
        file("src/readme.txt")

        val result = GlobSearchTool(NioStructureSearchProvider, fs).execute(GlobSearchTool.Args(glob = "**/*.kt", path = dir.toString()))

        assertEquals(listOf("App.kt"), result.entries.map { it.name })
    }
}
