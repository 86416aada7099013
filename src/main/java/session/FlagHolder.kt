package session

/** A flag that picks which of two runnables runs. */
class FlagHolder(@Volatile var enabled: Boolean)
