/*
 * Six payload kinds that FrameParser selects from the frame's type letter.
 */
package telemetry.frame

internal enum class PacketType {
    GPS,
    ATTITUDE,
    STATUS,
    ORIGIN,
    NAVIGATION,
    EXTRA
}
