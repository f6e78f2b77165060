package telemetry.frame

/**
 * One decoded unit: a type that picks the field, a value and the raw payload bytes.
 */
class Packet(val type: Int, val value: Int, val payload: ByteArray)
