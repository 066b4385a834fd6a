package state

/**
 * The module's video config: the sensor frame's size and the size of the video it sends.
 */
data class VideoConfigData(val frameWidth: Int, val frameHeight: Int, val videoWidth: Int, val videoHeight: Int)
