package app.media.container

import app.media.config.ExtractorConfig
import app.media.extractor.Extractor

/** Extractor of MP4 containers, with its configuration and flag bits. */
class FlagExtractor(val config: ExtractorConfig, val flags: Int) : Extractor("video/mp4")
