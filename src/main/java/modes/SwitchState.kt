package modes

/** A switch that picks which of two runnables runs. */
class SwitchState(@Volatile var active: Boolean)
