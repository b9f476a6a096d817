package shared

/**
 * The camera was not active when a request needed it.
 */
class CameraNotActiveException(message: String) : Exception(message)
