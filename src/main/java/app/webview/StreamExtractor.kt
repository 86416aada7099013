package app.webview

import app.media.extractor.Extractor

/** Extractor of MPEG transport streams. */
class StreamExtractor : Extractor("video/mp2t")
