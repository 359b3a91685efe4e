/*
 * Runs daemon health checks on one background thread and turns the outcome into an HTTP-style
 * status: 200 on pass, 500 on failure, 503 when the result cannot be retrieved.
 * handleGetHealthCheck either starts a new check or joins the one still running, so concurrent
 * callers share one result instead of queuing duplicate checks. The shared future and the id
 * counter are guarded by the handler's own monitor. shutdown stops the executor from taking new
 * checks.
 */
package z9.drivers.diagnostics

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.atomic.AtomicInteger

import org.apache.logging.log4j.Logger

import z9.daemon.Z9DaemonGlobals
import z9.db.DbFacade

/**
 * Handles the health check contract.
 */
class HealthCheckHandler(private val daemonGlobals: Z9DaemonGlobals) {

    /**
     * A single thread means at most one performHealthCheck runs at a time.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var currentHealthCheck: Future<Int>? = null
    private val healthCheckCounter = AtomicInteger()
    /**
     * Counts failed checks since the last pass; only performHealthCheck changes it, always on the
     * executor thread.
     */
    private val consecutiveHealthCheckFailures = AtomicInteger()

    fun handleGetHealthCheck(logger: Logger): Int {
        var healthCheckId = 0
        val future = synchronized(this) {
            // A joining caller derives the running check's id as counter - 1: after id 4 is
            // submitted the counter reads 5, and both happen under this lock, so the join reports
            // 4.
            if (currentHealthCheck != null && !currentHealthCheck!!.isDone) {
                // There's already a health check running!
                healthCheckId = healthCheckCounter.get() - 1
                if (logger.isTraceEnabled) {
                    logger.trace("Health check [$healthCheckId] already in progress, waiting for result instead of submitting a new one")
                }
            } else {
                healthCheckId = healthCheckCounter.getAndIncrement()
                if (logger.isTraceEnabled) {
                    logger.trace("Health check [$healthCheckId] will be submitted")
                }
                currentHealthCheck = executor.submit<Int> { performHealthCheck(healthCheckId, logger) }
            }
            currentHealthCheck!!
        }

        // Wait for & return the value
        return try {
            // Blocks outside the lock so other callers can join the same future meanwhile; an
            // exception from the task or an interrupted wait ends in 503.
            future.get()
        } catch (e: Exception) {
            logger.error("Exception retrieving health check result [$healthCheckId]: $e", e)
            503
        }
    }

    fun handlingGetHealthCheck(): Boolean {
        synchronized(this) {
            // True only while a submitted check has not finished; false before the first check.
            return currentHealthCheck?.let { !it.isDone } ?: false
        }
    }

    /** Does the heavy lifting to generate the health check results */
    private fun performHealthCheck(healthCheckId: Int, logger: Logger): Int {
        if (logger.isTraceEnabled) {
            logger.trace("Performing health check [$healthCheckId]...")
        }

        // NB: Perform health checks and retain result
        // Check 1: Drivers
        var healthCheckResult = try {
            // A thrown exception counts the same as a false result from the drivers.
            daemonGlobals.driverCoordinator.healthCheck()
        } catch (e: Exception) {
            logger.error("Exception performing health check [$healthCheckId] on drivers: $e", e)
            false
        }
        if (!healthCheckResult) {
            logger.warn("Health check [$healthCheckId] failed for one or more drivers")
        }

        // Check 2: Database
        if (healthCheckResult) {
            // The database is checked only when the drivers passed, so a driver failure skips it.
            try {
                val db = DbFacade(logger, logger, daemonGlobals)
                db.healthCheck()
            } catch (e: Exception) {
                logger.warn("Health check [$healthCheckId] failed for database: $e")
                healthCheckResult = false
            }
        }

        // Output result
        return if (!healthCheckResult) {
            // Each failing check adds one, so three failures in a row log 3; a pass resets it to
            // zero below.
            val failureCount = consecutiveHealthCheckFailures.incrementAndGet()
            logger.warn("Health check [$healthCheckId] failed ($failureCount times in a row)")
            500
        } else {
            consecutiveHealthCheckFailures.set(0)
            if (logger.isTraceEnabled) {
                logger.trace("Health check [$healthCheckId] passed, returning 200")
            }
            200
        }
    }

    fun shutdown() {
        // Queued checks still run, but the executor refuses any later submit.
        executor.shutdown()
    }

}
