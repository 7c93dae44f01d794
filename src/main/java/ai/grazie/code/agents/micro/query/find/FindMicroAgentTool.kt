/*
 * Lets another agent's model start a find run. The model sends a query and a folder path as JSON,
 * and the tool hands them to FindMicroAgent and returns the answer text.
 */
package ai.grazie.code.agents.micro.query.find

import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

/**
 * Exposes [FindMicroAgent] as a tool, so another agent's model can start a find run.
 */
public class FindMicroAgentTool<Path>(
    public val agent: FindMicroAgent<Path>,
    private val filesystem: FileSystemProvider.ReadOnly<Path>,
) : Tool<FindMicroAgentTool.Args, String>(
    argsSerializer = Args.serializer(),
    resultSerializer = String.serializer(),
    name = "find_in_project",
    description = "Runs an agent that finds files, classes, functions or other code entities in the project",
) {
    /**
     * Both fields are plain strings the model fills in, and the descriptions are shown to it with
     * the tool.
     */
    @Serializable
    public data class Args(
        @property:LLMDescription("What to find: a name, an identifier or a description of the code")
        public val query: String,
        @property:LLMDescription("Absolute path of the folder to search in")
        public val path: String,
    )

    /**
     * filesystem converts the absolute path string to the provider's Path type before the agent
     * runs.
     */
    override suspend fun execute(args: Args): String =
        agent.execute(args.query, filesystem.fromAbsolutePathString(args.path))
}
