package web

import java.util.IdentityHashMap

/**
 * Pairs the objects shared with Dart with their ids. Dart picks the ids of what it creates;
 * objects the host creates get ids from 65536 up.
 */
class InstanceManager {
    private val instances = HashMap<Long, Any>()
    private val identifiers = IdentityHashMap<Any, Long>()
    private var nextIdentifier = 65536L

    fun addInstance(identifier: Long, instance: Any) {
        require(identifier !in instances) { "Identifier has already been added: $identifier" }
        instances[identifier] = instance
        identifiers[instance] = identifier
    }

    fun addHostCreatedInstance(instance: Any): Long = nextIdentifier++.also { addInstance(it, instance) }

    fun containsInstance(instance: Any) = instance in identifiers

    fun getIdentifier(instance: Any): Long? = identifiers[instance]

    fun getInstance(identifier: Long): Any? = instances[identifier]
}
