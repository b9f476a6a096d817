package outcome

/**
 * The services that a GATT discovery found, each as a plain value.
 */
class DiscoveryResult(val services: List<String>)
