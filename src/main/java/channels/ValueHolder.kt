package channels

/** A LiveData-backed observable: [value] is its C_2 (TaskRunnable 3 swaps observers on it). */
class ValueHolder(val value: Any?)
