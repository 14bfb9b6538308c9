/*
 * Gradle plugin that adds an "fxn" extension and, for each Android variant, registers an
 * EmbedPredictorsTask. The task's asset and native-library output directories are wired in as
 * generated sources. The Android application extension is looked up while apply runs, so the
 * project must already have it at that point or apply throws. Every task receives the same
 * extension, Android extension and one Moshi instance that parses dates as RFC 3339.
 */
package ai.fxn.fxn.gradle

import com.android.build.api.variant.AndroidComponentsExtension
import com.android.build.gradle.AppExtension
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapters.Rfc3339DateJsonAdapter

import java.util.Date

import org.gradle.api.Plugin
import org.gradle.api.Project

internal open class FunctionGradlePlugin: Plugin<Project> {

    override fun apply (project: Project) {
        // Create plugin extension
        val extension = project.extensions.create("fxn", FunctionExtension::class.java)

        // Get Android extensions
        val androidExtension = project.extensions.findByName("android") as? AppExtension
            ?: throw IllegalStateException("Android plugin is not applied to the project '${project.name}'.")
        // Variant callbacks come from this components extension, so without it no tasks could be
        // registered.
        val androidComponents = project.extensions.findByType(AndroidComponentsExtension::class.java)
            ?: throw IllegalStateException("AndroidComponentsExtension not found. Upgrade your Android Gradle Tools.")

        // Create Moshi instance
        val moshi = Moshi.Builder()
            .add(Date::class.java, Rfc3339DateJsonAdapter())
            .build()

        // Create tasks for each variant
        androidComponents.onVariants(androidComponents.selector().all()) { variant ->
            // Register task
            @Suppress("LocalVariableName")
            val TaskSuffix = variant.name.capitalize()
            // The name takes the capitalized variant name, so variant "debug" gives
            // "fxnEmbedPredictorsDebug".
            val embedPredictorsTask = project.tasks.register("fxnEmbedPredictors$TaskSuffix", EmbedPredictorsTask::class.java) { task ->
                task.group = "Function"
                task.description = "Embed predictors into the app bundle."
                // The extension object itself is passed, not its values, so the task reads them
                // when it runs.
                task.extension.set(extension)
                task.androidExtension.set(androidExtension)
                task.moshi.set(moshi)
                // The task is never treated as up to date, so it runs on every build of the
                // variant.
                task.outputs.upToDateWhen { false }
            }
            // Add as generated sources
            variant.sources.assets?.addGeneratedSourceDirectory(
                embedPredictorsTask,
                EmbedPredictorsTask::assetDir
            )
            // The safe call skips registration when the variant has no such source type; the same
            // holds for assets above.
            variant.sources.jniLibs?.addGeneratedSourceDirectory(
                embedPredictorsTask,
                EmbedPredictorsTask::libDir
            )
        }
    }
}
