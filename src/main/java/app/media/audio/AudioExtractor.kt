package app.media.audio

import app.media.extractor.Extractor

/** Extractor of MPEG audio. */
class AudioExtractor : Extractor("audio/mpeg")
