/*
 * Enumerates ten frame parsing stages, from idle through header fields, payload and CRC.
 */
package telemetry.frame

internal enum class FrameState {
    IDLE,
    LENGTH,
    INCOMPATIBILITY,
    COMPATIBILITY,
    INDEX,
    SYSTEM_ID,
    COMPONENT_ID,
    MESSAGE_ID,
    PAYLOAD,
    CRC
}
