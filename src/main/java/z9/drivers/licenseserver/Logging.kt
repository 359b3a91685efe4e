/*
 * Declares the log4j logger shared by this package's code, named
 * z9.drivers.licenseserver.LicenseServerIdentitySigner.
 */
package z9.drivers.licenseserver

import org.apache.logging.log4j.Logger

import z9.util.UnobfuscatedLoggerFactory

internal val logger: Logger = UnobfuscatedLoggerFactory.getLogger(LicenseServerIdentitySigner::class.java, "z9.drivers.licenseserver", "LicenseServerIdentitySigner")
