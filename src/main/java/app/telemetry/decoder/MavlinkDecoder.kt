/*
 * Converts packets into listener callbacks. Most types carry a single value, but types 21 and 7
 * are decoded from little-endian payload bytes. Coordinates, home position, armed state and custom
 * mode persist in fields across calls, so types 8 and 20 each report the latest value of the
 * other. After the type switch, a completed latitude and longitude pair is reported along with a
 * haversine distance from home, and then the pair is cleared. onUpdated comes last, and only for
 * recognised types.
 */
package app.telemetry.decoder

import telemetry.frame.Packet
import com.google.android.gms.maps.model.LatLng
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MavlinkDecoder(listener: TelemetryDecoder.Listener) : TelemetryDecoder(listener) {
    /**
     * Types 18 and 19 set these, and they are cleared once the pair has been reported. A repeated
     * half that arrives before the other simply overwrites the stored value.
     */
    var hasLatitude: Boolean = false
    var hasLongitude: Boolean = false
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * Types 22 and 23 replace these, and nothing here clears them.
     */
    var homeLatitude: Double = 0.0
    var homeLongitude: Double = 0.0
    var armed: Boolean = false
    var customMode: Int = 0
    override fun decode(packet: Packet) {
        var status = true
        when (packet.type) {
            0 -> listener.onThrottle(packet.value)

            2 -> {                                        // Altitude
                val altitude = packet.value / 1000f
                listener.onAltitude(altitude)
            }
            4 -> {
                val heading = packet.value / 100f
                listener.onHeading(heading)
            }
            6 -> {
                val battery = packet.value
                // 255 maps to -1. Other values scale from 0..254 to 0..100 with integer division,
                // so 127 gives 12700 / 254 = 50.
                listener.onBatteryPercent(if (battery == 255) -1 else (battery * 100) / 254)
            }
            8 -> {                                        // Mode heartbeat, 3 means armed
                armed = packet.value == 3
                listener.onMode(customMode, armed)
            }
            10 -> {                                       // Climb rate
                val climbRate = packet.value / 100f
                listener.onClimbRate(climbRate)
            }
            11 -> {                                       // Ground speed
                // 1000 becomes 10.0 × 3.6 = 36.0.
                val speed = (packet.value / 100f) * 3.6f
                listener.onSpeed(speed)
            }
            18 -> {                                       // Latitude
                latitude = packet.value / 1e7
                hasLatitude = true
            }
            19 -> {                                       // Longitude
                longitude = packet.value / 1e7
                hasLongitude = true
            }
            20 -> {                                       // Custom mode
                customMode = packet.value
                listener.onMode(customMode, armed)
            }
            21 -> {                                       // Attitude in radians
                // The payload starts with an int that is skipped, followed by roll, pitch and yaw
                // floats in radians, then three more floats that are read and ignored. Pitch is
                // negated first, so a pitch of 0.5 rad reports about -28.6°.
                val buffer = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN)
                buffer.int
                val roll = buffer.float
                val pitch = -buffer.float
                val yaw = buffer.float
                buffer.float
                buffer.float
                buffer.float
                listener.onRoll(Math.toDegrees(roll.toDouble()).toFloat())
                listener.onPitch(Math.toDegrees(pitch.toDouble()).toFloat())
                listener.onYaw(Math.toDegrees(yaw.toDouble()).toFloat())
            }
            22 -> {                                       // Home lat
                homeLatitude = packet.value / 1e7
            }
            23 -> {                                       // Home long
                homeLongitude = packet.value / 1e7
            }
            7 -> {
                val flags = packet.value
                // Flags come from value. The mode number, vehicle type and system state come from
                // payload offsets 0, 4 and 7. The local customMode shadows the field, which this
                // type leaves unchanged.
                val buffer = ByteBuffer.wrap(packet.payload).order(ByteOrder.LITTLE_ENDIAN)
                val customMode = buffer.int
                val type = buffer.get().toInt() and 0xFF
                buffer.get()
                buffer.get()
                val state = buffer.get().toInt() and 0xFF
                buffer.get()
                // Bit 4 means guided, bit 3 autonomous and bit 7 armed. Bit 0 picks the
                // custom-mode tables below instead of defaultMode.
                val guided = flags and 0b00010000 == 0b00010000
                val autonomous = flags and 0b00001000 == 0b00001000
                val armed = flags and 0b10000000 == 0b10000000
                val failsafe = state == 0x05
                val defaultMode = if (autonomous) {
                    FlightMode.AUTONOMOUS
                } else {
                    if (guided) FlightMode.ACRO else FlightMode.MANUAL
                }
                val mode = if (flags and 0b00000001 == 0b00000001) {
                    // Types 1, 10 and 11 use the first table, and every other type uses the
                    // second. Unlisted numbers give null, and MISSION becomes null while failsafe
                    // holds. For example, flags 0x81 with type 1 and mode 11 give RTH, armed.
                    when (type) {
                        1, 10, 11 -> when (customMode) {
                            0 -> FlightMode.MANUAL
                            2 -> FlightMode.HORIZON
                            4 -> FlightMode.ACRO
                            5 -> FlightMode.ANGLE
                            6 -> FlightMode.ALTHOLD
                            7 -> FlightMode.CRUISE
                            10 -> if (failsafe) null else FlightMode.MISSION
                            11 -> FlightMode.RTH
                            12 -> FlightMode.LOITER
                            13 -> FlightMode.TAKEOFF
                            else -> null
                        }
                        else -> when (customMode) {
                            0 -> FlightMode.STABILIZE
                            1 -> FlightMode.ACRO
                            2 -> FlightMode.ALTHOLD
                            3 -> if (failsafe) null else FlightMode.MISSION
                            6 -> FlightMode.RTH
                            16 -> FlightMode.HOLD
                            18 -> FlightMode.TAKEOFF
                            else -> null
                        }
                    }
                } else {
                    defaultMode
                }
                // A state of 5 adds FAILSAFE as the special mode, alongside whatever mode was
                // resolved above.
                if (failsafe) {
                    listener.onStatus(armed, false, mode, FlightMode.FAILSAFE)
                } else {
                    listener.onStatus(armed, false, mode, null)
                }
            }
            else -> status = false
        }

        if (hasLatitude && hasLongitude) {
            listener.onLocation(latitude, longitude)
            // Distance is computed only when all four coordinates are nonzero; a zero coordinate
            // skips it.
            if (homeLatitude != 0.0 && homeLongitude != 0.0 && latitude != 0.0 && longitude != 0.0) {
                val homeLocation = LatLng(homeLatitude, homeLongitude)
                val currentLocation = LatLng(latitude, longitude)
                // Sphere radius in metres used by the haversine formula.
                val r = 6371009 //m

                val lat1 = Math.toRadians(homeLocation.latitude)
                val lon1 = Math.toRadians(homeLocation.longitude)
                val lat2 = Math.toRadians(currentLocation.latitude)
                val lon2 = Math.toRadians(currentLocation.longitude)

                // Haversine distance between home and current position
                val sinLat = sin((lat1 - lat2) * 0.5)
                val sinLon = sin((lon1 - lon2) * 0.5)
                val a = cos(lat2) * (cos(lat1) * (sinLon * sinLon)) + sinLat * sinLat
                // For example, a latitude difference of 0.001° gives a half-angle sine of about
                // 8.73e-6, so the distance is 6371009 × 2 × 8.73e-6 ≈ 111 m.
                val distance = r * 2 * asin(sqrt(a))
                listener.onDistance(distance.toInt())
            }
            // The flags are cleared even when the distance step was skipped, so the next location
            // needs both halves again.
            hasLatitude = false
            hasLongitude = false
        }

        if (status) {
            listener.onUpdated()
        }
    }
}
