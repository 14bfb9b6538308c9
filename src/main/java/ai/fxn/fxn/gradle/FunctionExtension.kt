package ai.fxn.fxn.gradle

import javax.inject.Inject

import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property

/** Fxn Gradle plugin extension. */
internal abstract class FunctionExtension @Inject constructor () {

    /** Default predictor access key. */
    abstract val accessKey: Property<String>

    /** Default predictor API URL. */
    abstract val apiUrl: Property<String>

    /** Predictors to embed in the app. */
    abstract val embeds: ListProperty<FunctionEmbed>
}
