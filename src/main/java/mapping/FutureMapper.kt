package mapping

/** Maps an input to a ListenableFuture of its result. */
fun interface FutureMapper {
    fun invoke(input: Any?): Any?
}
