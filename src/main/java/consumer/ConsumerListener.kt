package consumer

interface ConsumerListener {
    fun accept(value: Any?)
}
