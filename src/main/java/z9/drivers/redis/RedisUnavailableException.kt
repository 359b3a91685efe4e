package z9.drivers.redis

/**
 * Redis answered a command, but the connection is not usable.
 */
class RedisUnavailableException(message: String, cause: Throwable) : RuntimeException(message, cause) {

    companion object {
        private const val serialVersionUID = 1L
    }

}
