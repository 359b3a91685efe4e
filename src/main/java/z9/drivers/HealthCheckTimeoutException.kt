/*
 * A plain Exception subclass that carries only a message.
 */
package z9.drivers

class HealthCheckTimeoutException : Exception {

    constructor(message: String) : super(message)

    companion object {
        private const val serialVersionUID = 1L
    }

}
