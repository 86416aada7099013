package app.channel

/** Receives Dart's reply to a call the host made. */
interface ChannelListener {
    fun onPigeonMessage(event: Any?)
}
