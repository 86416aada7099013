package options

import app.dispatch.RequestConfig

/** Applies capture options to a request config; a RuntimeException means they were not applied. */
fun interface OptionsTarget {
    fun apply(config: RequestConfig, options: Map<*, *>)
}

/** The camera's capture options: each option is written into the config, replacing its value. */
class CaptureOptions : OptionsTarget {
    override fun apply(config: RequestConfig, options: Map<*, *>) = config.settings.putAll(options)
}

/** A request to apply options to [target] (DispatchRunnable kind 9). */
class OptionsRequest(val target: OptionsTarget)
