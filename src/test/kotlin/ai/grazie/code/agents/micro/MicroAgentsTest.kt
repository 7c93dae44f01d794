/*
 * Runs the agents end to end against a temp folder, with real file and process helpers and a
 * ScriptedPromptExecutor built from a list of replies. Each test lists the model's replies in the
 * order of its calls, then checks the answer, files on disk, or the tool results in a given call's
 * prompt. So the prompt of call n carries the results of tools requested by earlier replies.
 */
package ai.grazie.code.agents.micro

import ai.grazie.code.agents.micro.context.ProjectContextMicroAgent
import ai.grazie.code.agents.micro.context.WebContextMicroAgent
import ai.grazie.code.agents.micro.explore.ExploreMicroAgent
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgent
import ai.grazie.code.agents.swe.wrench.DeltaAgent
import ai.jetbrains.code.agents.micro.planning.PlanningMicroAgent
import ai.jetbrains.code.agents.micro.prefill.code.CodeQueryEntity
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.message.ResponseMetaInfo
import ai.solromex.stubs.LocalFolderWebSearchFeature
import ai.solromex.stubs.NioFileSystemProvider
import ai.solromex.stubs.NioStructureSearchProvider
import ai.solromex.stubs.ProcessExecuteCommandFeature
import ai.solromex.stubs.ScriptedPromptExecutor
import ai.solromex.stubs.ScriptedPromptExecutor.Reply
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.time.Clock

class MicroAgentsTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Class-name prefix put into the "kind" field of the scripted entity JSON, as in
     * "$entity.File".
     */
    private val entity = "ai.jetbrains.code.agents.micro.prefill.code.CodeQueryEntity"

    /**
     * Tool-result texts, in message order, from the prompt of call number call, counting from
     * zero.
     */
    private fun results(executor: ScriptedPromptExecutor, call: Int) =
        executor.prompts[call].messages.filterIsInstance<Message.Tool.Result>().map { it.content }

    /**
     * Find agent over the real file system, with an empty lambda argument. It shares the executor,
     * so its model calls use slots in the same reply list.
     */
    private fun find(executor: ScriptedPromptExecutor) = FindMicroAgent(NioFileSystemProvider, NioStructureSearchProvider, {}, executor)

    /**
     * Writes a small project: a README, a build file, one Kotlin source under src, and a text file
     * that no *.kt glob matches.
     */
    private fun project(): Path {
        dir.resolve("README.md").writeText("# Greeter\nPrints a greeting.")
        dir.resolve("pom.xml").writeText("<project><artifactId>greeter</artifactId></project>")
        dir.resolve("src").createDirectories().resolve("App.kt").writeText("fun main() = println(\"Hello\")\n")
        dir.resolve("notes.txt").writeText("not a source file")
        return dir
    }

    @Test
    fun `explore prefills the tree, README and build file before the model answers`() = runBlocking {
        val executor = ScriptedPromptExecutor(Reply.Text("A greeter built with Maven"))

        assertEquals("A greeter built with Maven", ExploreMicroAgent(project(), NioFileSystemProvider, {}, executor).execute())
        val prefilled = results(executor, 0)
        // The three prefilled results are, in order, the tree listing with App.kt, the README text
        // and the build file.
        assertEquals(3, prefilled.size)
        assertTrue("App.kt" in prefilled[0] && "Prints a greeting." in prefilled[1] && "greeter</artifactId>" in prefilled[2]) { "$prefilled" }
    }

    @Test
    fun `web context asks the web search agent, which searches the local folder`() = runBlocking {
        dir.resolve("coroutines.txt").writeText("Coroutines are light threads")
        // Call 0 asks for a web search, call 1 is the search agent searching the folder, and call
        // 2 is the search agent answering. Call 3 is the final answer. So call 2 carries the file
        // hit and call 3 carries the search agent's answer.
        val executor = ScriptedPromptExecutor(
            Reply.ToolCall("search_in_web", """{"query":"What are coroutines?"}"""),
            Reply.ToolCall("web_search", """{"query":"coroutines"}"""),
            Reply.Text("Coroutines are light threads (coroutines.txt)"),
            Reply.Text("Coroutines: light threads"),
        )
        val search = WebSearchMicroAgent(LocalFolderWebSearchFeature(dir), {}, executor)

        assertEquals("Coroutines: light threads", WebContextMicroAgent(search, {}, executor, DefaultWrenchAgentLLMProfile).execute("coroutines"))
        assertTrue("Coroutines are light threads" in results(executor, 2).single())
        assertEquals("Coroutines are light threads (coroutines.txt)", results(executor, 3).single())
    }

    @Test
    fun `project context runs a find whose glob matches only Kotlin files`() = runBlocking {
        val root = project()
        // Call 0 delegates to find and call 1 globs inside it. Call 2 sees the glob hits and
        // answers, and call 3 sees that answer and gives the final text.
        val executor = ScriptedPromptExecutor(
            Reply.ToolCall("find_in_project", """{"query":"main function","path":"$root"}"""),
            Reply.ToolCall("search_paths_by_glob", """{"glob":"**/*.kt","path":"$root"}"""),
            Reply.Text("main is in src/App.kt"),
            Reply.Text("The main function is in src/App.kt"),
        )
        val agent = ProjectContextMicroAgent(find(executor), NioFileSystemProvider, {}, executor)

        assertEquals("The main function is in src/App.kt", agent.execute("Where is main?"))
        val found = results(executor, 2).single()
        assertTrue("App.kt" in found && "notes.txt" !in found) { found }
    }

    @Test
    fun `planning reports its plan through the tool`() = runBlocking {
        val executor = ScriptedPromptExecutor(
            Reply.ToolCall("report_plan", """{"steps":[{"description":"Rename the class","status":"Pending"}]}"""),
            Reply.Text("1. Rename the class"),
        )

        assertEquals("1. Rename the class", PlanningMicroAgent({}, executor, DefaultWrenchAgentLLMProfile).execute("Rename Foo", emptyList()))
        assertTrue("[ ] Rename the class" in results(executor, 1).single())
    }

    @Test
    fun `code query entities are parsed from the model's JSON and cut at the limit`() = runBlocking {
        // The JSON names two entities; with limit = 1 only the first, the File, is returned.
        val executor = ScriptedPromptExecutor(
            Reply.Text("""{"entities":[{"kind":"$entity.File","name":"App.kt"},{"kind":"$entity.Reference","name":"main"}]}"""),
        )

        val entities = CodeQueryEntity.find(text = "Fix main in App.kt", executor = executor, agentLLMProfile = DefaultWrenchAgentLLMProfile, limit = 1)
        assertEquals(listOf(CodeQueryEntity.File("App.kt")), entities)
    }

    @Test
    fun `delta plans, finds, recovers from bad arguments and edits the file on disk`() = runBlocking {
        val root = project()
        val app = root.resolve("src/App.kt")
        // The first edit_file call has a path but no original or replacement. The test expects the
        // agent to survive that call and apply the second, valid edit.
        val executor = ScriptedPromptExecutor(
            Reply.ToolCall("report_plan", """{"steps":[{"description":"Change the greeting","status":"Pending"}]}"""),
            Reply.Text("1. Change the greeting"),
            Reply.Text("""{"entities":[{"kind":"$entity.File","name":"App.kt"}]}"""),
            Reply.Text("App.kt is at src/App.kt"),
            Reply.ToolCall("edit_file", """{"path":"$app"}"""),
            Reply.ToolCall("edit_file", """{"path":"$app","original":"Hello","replacement":"Hello, world"}"""),
            Reply.Text("The greeting now says Hello, world"),
        )
        val agent = DeltaAgent(root, null, find(executor), ProcessExecuteCommandFeature(), NioFileSystemProvider, {}, executor)

        assertEquals("The greeting now says Hello, world", agent.execute("Greet the world"))
        assertEquals("fun main() = println(\"Hello, world\")\n", app.readText())
        // Call 6 is the final reply. Among its tool results, the third from last holds the find
        // answer and the second from last is the refused edit, which mentions original. The last
        // is not checked.
        val main = results(executor, 6)
        assertTrue("App.kt is at src/App.kt" in main[main.size - 3]) { "$main" }
        assertTrue("original" in main[main.size - 2]) { main[main.size - 2] }
    }

    @Test
    fun `delta compression on a resumed run keeps the old and the new task`() = runBlocking {
        // Resumed history whose last response is 400,001 characters; the test relies on it to make
        // the run compress its history.
        val history = prompt("resumed") { system { "Edit code." }; user { "Old task" } }.let {
            it.withMessages(it.messages + Message.Response("x".repeat(400_001), ResponseMetaInfo.create(Clock.System)))
        }
        // Reply 0, "Read the project", is expected to appear as a user message in call 1; reply 1
        // is the final answer.
        val executor = ScriptedPromptExecutor(Reply.Text("Read the project"), Reply.Text("Done"))
        val agent = DeltaAgent(project(), null, find(executor), ProcessExecuteCommandFeature(), NioFileSystemProvider, {}, executor, history = history)

        assertEquals("Done", agent.execute("New task"))
        val users = executor.prompts[1].messages.filterIsInstance<Message.User>().map { it.content }
        // Three user messages: the old task verbatim, then the new task, then the text of reply 0.
        assertEquals(3, users.size)
        assertTrue("Old task" == users[0] && "New task" in users[1] && "Read the project" in users[2]) { "$users" }
    }
}
