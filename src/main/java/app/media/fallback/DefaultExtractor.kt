package app.media.fallback

import app.media.extractor.Extractor

/** Extractor for a stream of no known format. */
class DefaultExtractor : Extractor("application/octet-stream")
