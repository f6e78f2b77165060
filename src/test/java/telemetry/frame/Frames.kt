package telemetry.frame

import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Little-endian payload bytes, written by the caller's block. */
fun payload(size: Int, fill: ByteBuffer.() -> Unit): ByteArray =
    ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).apply(fill).array()

/** One LTM frame: '$', 'T', the type, the payload and the XOR of the payload. */
fun ltmFrame(type: Char, payload: ByteArray, checksum: Int = payload.fold(0) { x, b -> x xor (b.toInt() and 0xFF) }) =
    byteArrayOf('$'.code.toByte(), 'T'.code.toByte(), type.code.toByte()) + payload + checksum.toByte()

/** A G frame: position in degrees times 1e7, ground speed, altitude in cm, status flags. */
fun gpsFrame(latitude: Int, longitude: Int, speed: Int = 0, altitude: Int = 0, flags: Int = 0) =
    ltmFrame('G', payload(14) { putInt(latitude); putInt(longitude); put(speed.toByte()); putInt(altitude); put(flags.toByte()) })

/** An S frame: bytes 0-1 are read as altitude, 2-3 as throttle, byte 6 bit 0 as armed. */
fun statusFrame(altitude: Int, throttle: Int, armed: Boolean) =
    ltmFrame('S', payload(7) { putShort(altitude.toShort()); putShort(throttle.toShort()); put(0); put(0); put(if (armed) 1 else 0) })
