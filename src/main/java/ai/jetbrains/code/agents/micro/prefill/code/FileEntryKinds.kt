/*
 * Classifies files by name: a README by a case-insensitive prefix match, and a build file by an
 * exact, case-sensitive match against a fixed set.
 */
package ai.jetbrains.code.agents.micro.prefill.code

import ai.solromex.rag.base.files.model.FileSystemEntry

private val BUILD_FILE_NAMES = setOf(
    "pom.xml", "build.gradle", "build.gradle.kts", "settings.gradle", "settings.gradle.kts", "package.json",
    "Cargo.toml", "go.mod", "pyproject.toml", "setup.py", "requirements.txt", "Makefile", "CMakeLists.txt",
)

fun FileSystemEntry.File.isReadme(): Boolean = name.startsWith("README", ignoreCase = true)

fun FileSystemEntry.File.isLikelyBuildFile(): Boolean = name in BUILD_FILE_NAMES
