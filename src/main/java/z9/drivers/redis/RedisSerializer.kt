package z9.drivers.redis

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Turns cached values into bytes for Redis and back, with Java serialization.
 */
object RedisSerializer {

    fun serialize(value: Serializable): ByteArray {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(value) }
        return bytes.toByteArray()
    }

    fun deserialize(bytes: ByteArray): Serializable =
        ObjectInputStream(ByteArrayInputStream(bytes)).use { it.readObject() as Serializable }
}
