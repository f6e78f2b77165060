/*
 * Four stages FrameParser steps through: two sync bytes, the type byte, then the payload.
 */
package telemetry.frame

internal enum class ParseState {
    HEADER,
    HEADER2,
    TYPE,
    DATA
}
