package z9.drivers.redis

import java.io.Serializable

/**
 * A cache shared by the daemons of a system, with locks that name their owner. Values are keyed by
 * string; a lock is a key whose value is the owner's task id and that expires after its timeout.
 */
interface DistributedCache {

    /** Stores [value] under [key], with no expiry. */
    fun set(key: String, value: Serializable)

    /** Stores [value] under [key]; it expires [ttlSeconds] seconds from now. */
    fun set(key: String, value: Serializable, ttlSeconds: Int)

    /** The value stored under [key], or null when there is none. */
    fun get(key: String): Serializable?

    /** Removes [key] and its value, if any. */
    fun remove(key: String)

    /**
     * Takes the lock [key] for this owner when nobody holds it, expiring in [timeoutSeconds].
     * Returns true if it was taken; false when it is held already, by this owner or another.
     */
    fun lock(key: String, timeoutSeconds: Int): Boolean

    /** Releases the lock [key] if this owner holds it. Returns true if it was released. */
    fun release(key: String): Boolean

    /**
     * Restarts the timeout of the lock [key] at [timeoutSeconds] from now, if this owner holds it.
     * Returns true if it was renewed.
     */
    fun renew(key: String, timeoutSeconds: Int): Boolean

    /** The task id of the owner of the lock [key], or null when nobody holds it. */
    fun readOwner(key: String): String?

    /**
     * Renews the lock [key] if this owner holds it, else takes it if nobody does; either way it
     * then expires in [timeoutSeconds]. Returns true if this owner holds the lock afterwards, and
     * false when another owner holds it. Throws [RedisUnavailableException] when a take seemed to
     * succeed but the connection turns out to be bad, so a caller can tell that from a lock held
     * elsewhere.
     */
    fun lockOrRenew(key: String, timeoutSeconds: Int): Boolean
}
