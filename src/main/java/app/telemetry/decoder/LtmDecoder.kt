/*
 * Decodes binary frames by reading the packet payload as little-endian fields, in a fixed order
 * for each type, and forwards each field to the listener. Only the five types in the companion
 * object are handled. Any other type reads nothing and skips onUpdated.
 */
package app.telemetry.decoder

import android.util.Log
import telemetry.frame.Packet
import java.nio.ByteBuffer
import java.nio.ByteOrder

class LtmDecoder(listener: TelemetryDecoder.Listener) : TelemetryDecoder(listener) {
    override fun decode(packet: Packet) {
        val bb = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN)
        var update = false
        when (packet.type) {
            TYPE_GPS_POSITION -> {
                // Fields must be read in payload order: two int coordinates in 1e-7 degrees, a
                // ground-speed byte, an int altitude in hundredths, then a status byte. A shorter
                // payload makes ByteBuffer throw BufferUnderflowException.
                val latitude = bb.int / 1e7
                val longitude = bb.int / 1e7
                Log.d("LTMDecoder", "GPS: $latitude, $longitude")
                val groundSpeed = bb.get()
                val altitude = bb.int
                val statusFlags = bb.get().toInt() and 0xFF
                // Bit 0 of the status byte is the armed flag, and bits 2 to 7 hold the mode
                // number. For example, 0x0D gives mode 3, armed.
                listener.onMode((statusFlags ushr 2) and 0xFF, statusFlags and 1 == 1)
                listener.onLocation(latitude, longitude)
                listener.onSpeed(groundSpeed * 3.6f)
                listener.onAltitude(altitude / 100f)
                update = true
            }
            TYPE_ATTITUDE -> {
                val roll = bb.short
                val pitch = bb.short
                val yaw = bb.short
                listener.onRoll(roll.toFloat())
                listener.onPitch(pitch.toFloat())
                listener.onYaw(yaw.toFloat())
                update = true
            }
            TYPE_STATUS -> {
                val attribute = bb.get().toInt()
                listener.onStatus(attribute and 1 == 1, false, null, null)
                update = true
            }
            TYPE_ALTITUDE -> {
                // Altitude here is a 16-bit value in thousandths, unlike the hundredths used in
                // the GPS frame.
                val altitude = bb.getShort() / 1000f
                listener.onAltitude(altitude)
                update = true
            }
            TYPE_THROTTLE -> {
                val throttle = bb.short
                listener.onThrottle(throttle.toInt())
                update = true
            }
        }
        if (update) listener.onUpdated()
    }

    companion object {
        const val TYPE_ATTITUDE = 0x15
        const val TYPE_ALTITUDE = 0x02
        const val TYPE_THROTTLE = 0x00
        const val TYPE_GPS_POSITION = 0x01
        const val TYPE_STATUS = 0x07
    }
}
