/*
 * Asks a small LLM to pick out the file names and code identifiers that a query is mainly about,
 * and returns them as typed entities. The sealed interface and its two public subclasses are both
 * the result type and the JSON shape the model must fill. A private wrapper holds the list, and a
 * lazily built structure turns that wrapper into a schema sent with the prompt, then parses the
 * model's reply back into it. find builds the prompt, runs it through the given executor, parses
 * the last response and trims the list to the optional limit.
 */
package ai.jetbrains.code.agents.micro.prefill.code

import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.structure.GrazieStandardJsonSchemaGenerator
import ai.solromex.agents.core.tools.annotations.LLMDescription
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.params.LLMParams
import ai.solromex.prompt.structure.json.JsonStructure
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
@LLMDescription("Representation of entity inside a code-related query")
sealed interface CodeQueryEntity {
    /**
     * Every entity kind carries only this name; which kind it is comes from the subclass alone.
     */
    @LLMDescription("Name or identifier of the detected entity")
    val name: String

    @Serializable
    @LLMDescription("Reference to a file in a form of file name or path")
    data class File(
        @property:LLMDescription("File name or path with extension")
        override val name: String,
    ) : CodeQueryEntity

    @Serializable
    @LLMDescription("Code reference like class names, variables, or identifiers")
    data class Reference(
        @property:LLMDescription("Code reference name such as class, variable, or identifier")
        override val name: String,
    ) : CodeQueryEntity

    /**
     * Wraps the list in one object so the structure has a single top-level type to describe and
     * parse; callers of find only ever see the unwrapped list.
     */
    @Serializable
    @LLMDescription("Collection of detected entities")
    private data class Collection(
        @property:LLMDescription("Collection of detected entities")
        val entities: List<CodeQueryEntity>,
    )

    companion object {
        private val logger = KotlinLogging.logger { }

        /**
         * Built on first use and shared by every find call. The schema name is the last
         * dot-separated segment of the serial name, so a qualified name ending in .Collection
         * yields Collection.
         */
        private val structure: JsonStructure<Collection> by lazy {
            val json = Json(JsonStructure.defaultJson) {
                // Starts from the shared default settings but tags each subclass in the JSON under
                // a kind field.
                classDiscriminator = "kind"
            }

            JsonStructure.create(
                Collection.serializer().descriptor.serialName.substringAfterLast("."),
                Collection.serializer(),
                json,
                GrazieStandardJsonSchemaGenerator,
                definitionPrompt = JsonStructure.Companion::defaultDefinitionPrompt
            )
        }

        /**
         * Uses an LLM to detect entities in a code-related query.
         *
         * @param text The code-related query text to analyze.
         * @param executor The PromptExecutor used to execute the LLM prompt.
         * @param agentLLMProfile The LLM agentLLMProfile configuration for the request.
         * @param limit Max limit of entities to return. If nothing provided, no limit applied.
         * @return A list of detected entities, preferring concrete code-related names such as
         *         classes, functions, modules, files, or APIs.
         */
        suspend fun find(
            text: String,
            executor: PromptExecutor,
            agentLLMProfile: AgentLLMProfile,
            limit: Int? = null,
        ): List<CodeQueryEntity> {
            // The schema in the params gives the JSON shape the reply must take; the markdown text
            // below only guides which entities to choose.
            val prompt = prompt(
                id = "code-engine-find-entities-in-query",
                params = LLMParams(
                    schema = structure.schema,
                )
            ) {
                system {
                    markdown {
                        +"You are a specialized AI engine for identifying programming-related entities in user queries."

                        h3("Task")
                        +"Extract only the main code entities that are central to implementing the user's request:"
                        bulleted {
                            item("File names and paths (with extensions)")
                            item("Class names, interface names, and type names")
                            item("Function/method names, variable names, and identifiers")
                            item("Package/namespace names and module references")
                        }

                        h3("Critical Guidelines")
                        bulleted {
                            item("ONLY extract entities that are the main subject of the query - what needs to be implemented, modified, or analyzed")
                            item("IGNORE examples, suggestions, or illustrative mentions")
                            item("IGNORE generic terms, common keywords, and metadata")
                            item("Focus on concrete names that likely exist or need to be created in the codebase")
                            // The limit is only requested in the prompt text; the model may still
                            // return more, which is why the list is also cut at the end.
                            if (limit != null) {
                                item("Return at most $limit of the most relevant entities")
                            }
                        }
                    }
                }

                user {
                    markdown {
                        h3("Extract Code Entities")
                        +"Analyze the following text and extract all relevant code entities:"
                        // The query is placed in a fenced code block, set apart from the
                        // instructions above it.
                        codeblock(text)
                    }
                }
            }

            // The small model from the profile is used for every call, whatever the caller is
            // doing.
            val llm = agentLLMProfile.getLLM(LLMSize.Small)
            // No tools are passed to the executor.
            val responses = executor.execute(prompt, llm, emptyList())
            // Only the last message is read. If it is not a Message.Response the cast throws, and
            // an empty list makes last() throw; parse failures also reach the caller.
            val content = (responses.last() as Message.Response).content
            val entities = structure.parse(content)
            logger.info { "Detected entities: $entities" }

            // With no limit, take uses the full size and keeps everything. For example, limit 3 on
            // five parsed entities keeps the first three, while a negative limit makes take throw.
            return entities.entities.take(limit ?: entities.entities.size)
        }
    }
}
