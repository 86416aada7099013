package app.media.config

/** Extractor configuration. */
enum class ExtractorConfig { DEFAULT }
