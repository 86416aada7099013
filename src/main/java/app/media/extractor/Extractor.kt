package app.media.extractor

/** Extracts media from a stream of one format, named by its MIME type. */
abstract class Extractor(val mimeType: String)

/** Makes a new set of extractors on each call. */
interface ExtractorProvider {
    fun createExtractors(): Array<Extractor>
}
