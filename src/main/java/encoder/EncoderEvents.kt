package encoder

/** An encoder's callback: told of each encode failure. */
fun interface EncoderEvents {
    fun dispatch(failure: EncodeFailure)
}
