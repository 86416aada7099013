package maps

/** A plugin's reply map. */
class ResultMap : HashMap<String, Any?>()
