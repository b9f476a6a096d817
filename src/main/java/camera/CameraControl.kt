package camera

/**
 * Holds the exposure compensation index that the camera's next capture requests carry.
 */
class CameraControl {
    var exposureIndex = 0
        private set

    fun setExposureIndex(index: Int) {
        exposureIndex = index
    }
}
