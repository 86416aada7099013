package channels

/** A LiveData-backed observable: [value] is its MutableLiveData (TaskRunnable 3 swaps observers on it). */
class ValueHolder(val value: Any?)
