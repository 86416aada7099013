package app.shield

/** Whether exceptions are analysed for the crash shield. */
object ShieldState {
    @Volatile
    var active = false
}
