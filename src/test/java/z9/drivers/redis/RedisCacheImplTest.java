/*
 * Exercises RedisCacheImpl against a live Redis server. It covers plain values with and without a
 * time to live, and locks whose owner value is the current logging task id. Each test instance
 * uses a random key, so runs do not collide with one another or with leftover data. The last test
 * fakes a lock changing hands between the owner read and the next command. It expects every
 * owner-checked operation to back off and leave the other owner's key as it is.
 */
package z9.drivers.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import z9.util.LoggingTaskIdUtil;

/** Runs against the Redis server named by redis.host and redis.port, by default this machine's. */
class RedisCacheImplTest {
    private static final String HOST = System.getProperty("redis.host", "127.0.0.1");
    private static final int PORT = Integer.getInteger("redis.port", 6379);
    private static final JedisPool jedisPool = new JedisPool(HOST, PORT);
    private final RedisCacheImpl cache = new RedisCacheImpl(jedisPool);
    private final String key = "RedisCacheImplTest:" + UUID.randomUUID();

    @AfterAll
    static void closePool() {
        jedisPool.close();
    }

    @Test
    void setGetRemoveAndTtl() throws Exception {
        cache.set(key, "value");
        assertEquals("value", cache.get(key));
        cache.remove(key);
        assertNull(cache.get(key));

        cache.set(key, 42, 1);
        assertEquals(42, cache.get(key));
        // Sleeps 1.5 seconds, longer than the time to live of 1 given above, so the value should
        // be gone.
        Thread.sleep(1500);
        assertNull(cache.get(key));
    }

    @Test
    void lockRenewReleaseByOwner() {
        assertTrue(cache.lock(key, 30));
        // A second lock by the same owner fails, because lock takes only an absent key.
        // lockOrRenew below also succeeds when the key is already ours.
        assertFalse(cache.lock(key, 30));
        assertTrue(cache.renew(key, 30));
        assertEquals(LoggingTaskIdUtil.getTaskId(), cache.readOwner(key));
        assertTrue(cache.release(key));
        assertNull(cache.readOwner(key));

        assertTrue(cache.lockOrRenew(key, 30));
        assertTrue(cache.lockOrRenew(key, 30));
        assertTrue(cache.release(key));
    }

    @Test
    void keyHeldByAnotherOwnerIsLeftAlone() {
        try (Jedis jedis = jedisPool.getResource()) {
            // Writes the key directly with a value that is not this task's id, as if another
            // process held the lock.
            jedis.set(key, "another-owner");
        }
        assertFalse(cache.lock(key, 30));
        assertFalse(cache.lockOrRenew(key, 30));
        assertFalse(cache.renew(key, 30));
        assertFalse(cache.release(key));
        assertEquals("another-owner", cache.readOwner(key));
        cache.remove(key);
    }

    @Test
    void lockTakenOverAfterTheOwnerCheckIsLeftAlone() {
        // Another owner takes the key right after each GET, as when the lock expires and passes on
        // between the owner check and the next command.
        JedisPool racingPool = new JedisPool(HOST, PORT) {
            @Override public Jedis getResource() {
                return new Jedis(HOST, PORT) {
                    @Override public String get(String k) {
                        String owner = super.get(k);
                        set(k, "another-owner");
                        return owner;
                    }
                };
            }
        };
        RedisCacheImpl racingCache = new RedisCacheImpl(racingPool);
        try (Jedis jedis = jedisPool.getResource()) {
            jedis.set(key, LoggingTaskIdUtil.getTaskId());
            assertFalse(racingCache.release(key));
            assertEquals("another-owner", jedis.get(key));

            jedis.set(key, LoggingTaskIdUtil.getTaskId());
            assertFalse(racingCache.renew(key, 30));
            jedis.set(key, LoggingTaskIdUtil.getTaskId());
            assertFalse(racingCache.lockOrRenew(key, 30));
            // A PTTL of -1 means the key exists with no expiry, so lockOrRenew put no time to live
            // on the other owner's key.
            assertEquals(-1, jedis.pttl(key));
            jedis.del(key);
        }
        racingPool.close();
    }
}
