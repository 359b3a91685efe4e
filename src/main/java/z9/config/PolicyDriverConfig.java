package z9.config;

/**
 * Configuration of the policy driver, handed to its trigger detectors.
 */
public class PolicyDriverConfig {
}
