/*
 * Declares three decoding modes, IDLE, DATA and XOR, for this package.
 */
package telemetry.frame

internal enum class DecodeMode {
    IDLE,
    DATA,
    XOR
}
