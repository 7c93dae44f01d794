package ai.jetbrains.code.prompt.concepts.file.prompt

import ai.solromex.prompt.markdown.MarkdownBuilder
import ai.solromex.prompt.xml.XmlBuilder
import ai.solromex.rag.base.files.model.FileSystemEntry

/**
 * Renders [fileEntry] as a list line with its path, then its text content, if any, and the entries of
 * an expanded folder.
 */
public fun MarkdownBuilder.entry(fileEntry: FileSystemEntry) {
    when (fileEntry) {
        is FileSystemEntry.File -> {
            line { text("- "); code(fileEntry.path) }
            (fileEntry.content as? FileSystemEntry.File.Content.Text)?.let { codeblock(it.text, fileEntry.extension ?: "") }
        }
        is FileSystemEntry.Folder -> {
            line { text("- "); code(fileEntry.path); text(" (folder)") }
            fileEntry.entries?.forEach { entry(it) }
        }
    }
}

/**
 * Renders [fileEntry] as a `file` or `folder` tag with its path, holding the file's text content or
 * the entries of an expanded folder.
 */
public fun XmlBuilder.entry(fileEntry: FileSystemEntry) {
    when (fileEntry) {
        is FileSystemEntry.File -> tag("file", linkedMapOf("path" to fileEntry.path)) {
            (fileEntry.content as? FileSystemEntry.File.Content.Text)?.let { +it.text }
        }
        is FileSystemEntry.Folder -> tag("folder", linkedMapOf("path" to fileEntry.path)) {
            fileEntry.entries?.forEach { entry(it) }
        }
    }
}
