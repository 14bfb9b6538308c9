package ai.fxn.fxn.gradle

import com.android.build.gradle.AppExtension

import java.io.File
import java.nio.file.Files

import kotlin.system.exitProcess

import org.gradle.api.internal.project.ProjectInternal
import org.gradle.api.internal.project.ProjectStateInternal
import org.gradle.testfixtures.ProjectBuilder

/** Does what an app's build does: an Android app in [dir] applies the plug-in and runs `fxnEmbedPredictorsDebug`. */
internal fun embedPredictors (dir: File, apiUrl: String, accessKey: String, embeds: List<FunctionEmbed>): EmbedPredictorsTask {
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    project.pluginManager.apply("com.android.application")
    project.extensions.getByType(AppExtension::class.java).apply {
        namespace = "ai.fxn.example"
        compileSdkVersion(34)
        defaultConfig.ndk.abiFilters.addAll(listOf("arm64-v8a", "x86_64"))
    }
    project.pluginManager.apply("ai.fxn.fxn")
    project.extensions.getByType(FunctionExtension::class.java).apply {
        this.apiUrl.set(apiUrl)
        this.accessKey.set(accessKey)
        this.embeds.set(embeds)
    }
    // Mark the project evaluated, so that the Android plug-in creates its variants
    val state = (project as ProjectInternal).state as ProjectStateInternal
    state.toBeforeEvaluate()
    state.toEvaluate()
    state.toAfterEvaluate()
    project.projectEvaluationBroadcaster.afterEvaluate(project, state)
    state.configured()
    val task = project.tasks.getByName("fxnEmbedPredictorsDebug") as EmbedPredictorsTask
    task.actions.forEach { it.execute(task) }
    return task
}

/** Arguments: API URL, access key, predictor tags. */
fun main (args: Array<String>) {
    val dir = Files.createTempDirectory("fxn-example").toFile()
    val task = try { embedPredictors(dir, args[0], args[1], args.drop(2).map { FunctionEmbed(it) }) }
        catch (e: Exception) { e.printStackTrace(); exitProcess(1) }
    for (output in listOf(task.libDir, task.assetDir))
        output.get().asFile.walk().filter { it.isFile }.forEach { println(it) }
    // Gradle's in-process services leave a thread running, so end here.
    exitProcess(0)
}
