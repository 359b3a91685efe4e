/*
 * Declares the log4j logger shared by the redis package, named z9.drivers.redis.RedisCacheImpl.
 */
package z9.drivers.redis

import org.apache.logging.log4j.Logger

import z9.util.UnobfuscatedLoggerFactory

internal val logger: Logger = UnobfuscatedLoggerFactory.getLogger(RedisCacheImpl::class.java, "z9.drivers.redis", "RedisCacheImpl")
