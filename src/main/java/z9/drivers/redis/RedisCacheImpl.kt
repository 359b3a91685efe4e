/*
 * Implements DistributedCache over a Jedis connection pool: cache values are stored as serialized
 * bytes, and locks are plain strings holding this instance's task id with a millisecond expiry.
 * Each operation borrows a connection for just that call and returns it through use, even on early
 * return or exception; failures are logged and rethrown rather than swallowed. lock, release,
 * renew and lockOrRenew compare the stored owner with taskId, and the steps that must not race
 * with expiry, deleting and extending, run as Lua scripts so the check and the change happen in
 * one server-side step.
 */
package z9.drivers.redis

import java.io.Serializable

import redis.clients.jedis.Jedis
import redis.clients.jedis.JedisPool
import redis.clients.jedis.params.SetParams

import z9.util.LoggingTaskIdUtil

class RedisCacheImpl : DistributedCache {

    private val jedisPool: JedisPool
    /**
     * Owner token written as the value of every lock; fixed at construction, so all locks taken by
     * this instance share it.
     */
    private val taskId: String

    constructor(jedisPool: JedisPool) {
        this.jedisPool = jedisPool
        this.taskId = LoggingTaskIdUtil.getTaskId()
    }

    /**
     * Stores with no expiry; the key is encoded by toByteArray (UTF-8) and the value by
     * RedisSerializer, which get reverses.
     */
    override fun set(key: String, value: Serializable) {
        if (logger.isTraceEnabled) {
            logger.trace("set: caching: $key=${value}")
        }
        try {
            jedisPool.resource.use { jedis ->
                jedis.set(key.toByteArray(), RedisSerializer.serialize(value))
            }
            if (logger.isTraceEnabled) {
                logger.trace("set: cached: $key=${value}")
            }
        } catch (e: Exception) {
            logger.error("set: failed for key=$key: $e", e)
            throw e
        }
    }

    override fun set(key: String, value: Serializable, ttlSeconds: Int) {
        if (logger.isTraceEnabled) {
            logger.trace("set (with TTL): caching: $key=${value} (ttl=${ttlSeconds})")
        }
        try {
            jedisPool.resource.use { jedis ->
                val setParams = SetParams.setParams().px(ttlSeconds * 1000L)
                jedis.set(key.toByteArray(), RedisSerializer.serialize(value), setParams)
            }
            if (logger.isTraceEnabled) {
                logger.trace("set (with TTL): cached: $key=${value}")
            }
        } catch (e: Exception) {
            logger.error("set: failed for key=$key: $e", e)
            throw e
        }
    }

    override fun get(key: String): Serializable? {
        try {
            val valBytes = jedisPool.resource.use { jedis ->
                jedis.get(key.toByteArray())
            }
            // Jedis returns null for an absent or expired key, reported as a miss rather than an
            // error.
            if (valBytes == null) {
                if (logger.isTraceEnabled) {
                    logger.trace("get: cache miss for key=$key")
                }
                return null
            }
            // Lock keys hold a raw taskId string rather than serialized bytes; readOwner is the
            // reader for those.
            val value = RedisSerializer.deserialize(valBytes)
            if (logger.isTraceEnabled) {
                logger.trace("get: cache hit for key=$key: $value")
            }
            return value
        } catch (e: Exception) {
            logger.error("get: failed for key=$key: $e", e)
            throw e
        }
    }

    override fun remove(key: String) {
        if (logger.isTraceEnabled) {
            logger.trace("remove: removing key=$key")
        }
        try {
            // Deleting a missing key is not an error, and nothing reports whether anything was
            // removed.
            jedisPool.resource.use { jedis ->
                jedis.del(key.toByteArray())
            }
        } catch (e: Exception) {
            logger.error("remove: failed for key=$key: $e", e)
            throw e
        }
    }

    /**
     * Not reentrant: NX fails whenever the key exists, so a second lock by the same owner returns
     * false; lockOrRenew is the call that extends an owned lock.
     */
    override fun lock(key: String, timeoutSeconds: Int): Boolean {
        try {
            jedisPool.resource.use { jedis ->
                val response = jedis.set(key, taskId, SetParams.setParams().nx().px(timeoutSeconds * 1000L))
                if ("OK" == response) {
                    return true
                }
                if (logger.isDebugEnabled) {
                    // The owner lookup costs an extra round trip, so it runs only when debug
                    // logging is on.
                    val currentOwner = jedis.get(key)
                    if (taskId == currentOwner) {
                        logger.debug("lock: $key is already owned by us")
                    } else {
                        logger.debug("lock: $key is already owned by $currentOwner")
                    }
                }
                return false
            }
        } catch (e: Exception) {
            logger.error("lock: failed for key=$key: $e", e)
            throw e
        }
    }

    override fun release(key: String): Boolean {
        try {
            jedisPool.resource.use { jedis ->
                val currentOwner = jedis.get(key)
                // Quick rejection, without running the script, when the key is absent or held by
                // another owner.
                if (taskId != currentOwner) {
                    return false
                }
                // Deletes only if the key still holds taskId, in one step: the lock may have expired
                // and passed to another owner since the GET.
                val script = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('del', KEYS[1]) end return 0"
                // eval returns the DEL count as a Long: 1 means this call removed the lock, 0
                // means the key no longer held taskId.
                return 1L == jedis.eval(script, listOf(key), listOf(taskId))
            }
        } catch (e: Exception) {
            logger.error("release: failed for key=$key: $e", e)
            throw e
        }
    }

    override fun renew(key: String, timeoutSeconds: Int): Boolean {
        try {
            jedisPool.resource.use { jedis ->
                val currentOwner = jedis.get(key)
                // Unlike lockOrRenew, an absent or foreign key is never acquired here; the answer
                // is just false.
                if (taskId != currentOwner) {
                    return false
                }
                return renewIfOwned(jedis, key, timeoutSeconds)
            }
        } catch (e: Exception) {
            logger.error("renew: failed for key=$key: $e", e)
            throw e
        }
    }

    /**
     * Returns null when no one holds the lock or it has expired.
     */
    override fun readOwner(key: String): String? {
        try {
            jedisPool.resource.use { jedis ->
                return jedis.get(key)
            }
        } catch (e: Exception) {
            logger.error("readOwner: failed for key=$key: $e", e)
            throw e
        }
    }

    /** See `DistributedCache.lockOrRenew` for semantics. */
    override fun lockOrRenew(key: String, timeoutSeconds: Int): Boolean {
        try {
            jedisPool.resource.use { jedis ->
                val currentOwner = jedis.get(key)

                // currentOwner is read once here and reused by the debug log at the end.
                if (taskId == currentOwner) {
                    // We own it, renew it (if it expired since the GET, try to acquire it below)
                    if (renewIfOwned(jedis, key, timeoutSeconds)) {
                        return true
                    }
                }

                // Try to acquire the lock (using SETNX)
                val response = jedis.set(key, taskId, SetParams.setParams().nx().px(timeoutSeconds * 1000L))
                // NX succeeds only when the key was absent at that moment, for example after a
                // renew failed because the lock had just expired.
                if ("OK" == response) {
                    // SET succeeded - but is Redis actually healthy?
                    // Verify ownership to ensure write actually happened
                    val verifyOwner = jedis.get(key)
                    // The read-back adds one round trip to every fresh acquisition; a match is the
                    // normal success path.
                    if (taskId == verifyOwner) {
                        return true
                    }

                    // SET returned OK but GET doesn't confirm ownership.
                    // This is a code smell - Redis might be sick.
                    // Diagnose with ping to determine if connection is alive.
                    try {
                        jedis.ping()
                        // Ping succeeded but owner mismatch - unusual, return false
                        logger.warn("lockOrRenew: SET for $key returned OK but owner mismatch - got $verifyOwner")
                        // A live connection with a different owner yields false, the same answer
                        // as losing the race.
                        return false
                    } catch (e: Exception) {
                        // Ping failed - connection is bad, this is not a clean MISS
                        // The connection is toast and should be discarded (helpfully we have a stack trace)
                        logger.error("lockOrRenew: Redis SET for $key returned OK but ping failed - likely stale connection", e)
                        // A distinct exception lets callers tell a broken connection from a plain
                        // miss; the outer catch logs it again and rethrows it unchanged.
                        throw RedisUnavailableException("SET for $key succeeded but Redis connection is bad", e)
                    }
                }

                // Failed to acquire lock (another daemon owns it)
                if (logger.isDebugEnabled) {
                    if (taskId == currentOwner) {
                        logger.debug("lockOrRenew: $key is already owned by us")
                    } else {
                        logger.debug("lockOrRenew: $key is already owned by $currentOwner")
                    }
                }
                // Reaching here means the key existed at SET time, so another owner held it.
                return false
            }
        } catch (e: Exception) {
            logger.error("lockOrRenew: failed for key=$key: $e", e)
            throw e
        }
    }

    /** Renews the expiry only if the key still holds taskId, checked and set in one step. */
    private fun renewIfOwned(jedis: Jedis, key: String, timeoutSeconds: Int): Boolean {
        // ARGV[2] is the expiry in milliseconds as text, so 30 seconds is sent as "30000"; PEXPIRE
        // returns 1 when it set the expiry.
        val script = "if redis.call('get', KEYS[1]) == ARGV[1] then return redis.call('pexpire', KEYS[1], ARGV[2]) end return 0"
        // Any result other than 1, including 0 when the owner changed, gives false.
        return 1L == jedis.eval(script, listOf(key), listOf(taskId, (timeoutSeconds * 1000L).toString()))
    }

}
