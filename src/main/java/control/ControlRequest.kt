package control

import options.OptionsTarget

/** A request to apply options to the camera control [target] (DispatchRunnable kind 7). */
class ControlRequest(val target: OptionsTarget)
