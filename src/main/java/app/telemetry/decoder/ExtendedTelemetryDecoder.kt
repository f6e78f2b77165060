/*
 * Turns each packet into listener callbacks by switching on its numeric type and scaling its
 * 32-bit value, while several types pack more than one field into bit ranges that are read through
 * extractBits. Most types report at once. Latitude and longitude are held until both halves have
 * arrived. Raw pitch, roll and yaw components are stored, and updateAttitude turns them into
 * angles using clampUnit. Every recognised type ends with onUpdated, and unknown types report
 * nothing.
 */
package app.telemetry.decoder

import telemetry.frame.Packet
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

class ExtendedTelemetryDecoder(listener: TelemetryDecoder.Listener) : TelemetryDecoder(listener) {
    /**
     * Type-1 frames set these separately. A location is sent only when both are true, and then
     * both are cleared. A repeated half simply overwrites the stored coordinate.
     */
    var hasLatitude: Boolean = false
    var hasLongitude: Boolean = false
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    /**
     * These hold the latest raw components from types 38 to 43 and are kept between frames, so
     * updateAttitude can combine them with whatever the other two last received.
     */
    var pitch: Float = 0f
    var roll: Float = 0f
    var yaw: Float = 0f
    /**
     * Types 13, 14 and 47 set this, and nothing clears it. After the first direct angle report,
     * updateAttitude returns without reporting for the rest of this decoder's life.
     */
    var anglesReported: Boolean = false

    override fun decode(packet: Packet) {
        // Only the else branch clears this, so onUpdated also fires for types that report nothing,
        // such as 18 and 19.
        var status = true
        when (packet.type) {
            0 -> listener.onThrottle(packet.value)
            1 -> {
                // Bit 31 selects longitude, bit 30 carries the sign
                val latlon = packet.value
                // The low 30 bits hold the magnitude in ten-thousandths of a minute. For example,
                // 3000000 / 10000 / 60 = 5.0 degrees, and setting bit 30 as well makes it -5.0.
                val coordinate = ((latlon and 1073741823).toDouble()) / 10000 / 60
                val signedCoordinate = if (latlon and 0x40000000 > 0) {
                    -coordinate
                } else {
                    coordinate
                }

                if (latlon and Int.MIN_VALUE == 0) {
                    hasLatitude = true
                    latitude = signedCoordinate
                } else {
                    hasLongitude = true
                    longitude = signedCoordinate
                }
                if (hasLatitude && hasLongitude) {
                    hasLongitude = false
                    hasLatitude = false
                    listener.onLocation(latitude, longitude)
                }
            }
            2 -> {
                val altitude = packet.value.toFloat() / 100f
                listener.onAltitude(altitude)
            }
            3 -> {
                val speed = packet.value.toFloat() / 100f
                listener.onGroundSpeed(speed)
            }
            4 -> {
                val heading = packet.value.toFloat() / 10f
                listener.onHeading(heading)
            }
            6 -> {
                // Fuel (%) in the top byte
                listener.onBatteryPercent((packet.value shr 24) and 0xFF)
            }
            5 -> {
                val yaw = packet.value.toFloat() / 100f
                listener.onYaw(yaw)
            }
            9 -> {
                val airspeed = packet.value.toFloat() / 100f
                listener.onAirspeed(airspeed)
            }
            10 -> {
                val vario = packet.value.toFloat() / 100f
                listener.onClimbRate(vario)
            }
            11 -> {
                val speed = ((packet.value.toFloat() / 19.44f) / 27.778f)
                listener.onSpeed(speed)
            }
            13 -> {
                val roll = packet.value.toFloat() / 10f
                listener.onRoll(roll)
                anglesReported = true
            }
            14 -> {
                val pitch = packet.value.toFloat() / 10f
                listener.onPitch(pitch)
                anglesReported = true
            }
            12 -> {
                listener.onDistance(packet.value)
            }
            7 -> {
                val modes = packet.value
                // Splits the decimal value into digits, most significant first, and tests each
                // digit as a bit field. For 12345, modes1 to modes5 are 1, 2, 3, 4 and 5. modes1
                // is not reduced mod 10, so values of 100000 and above leave extra digits in it.
                val modes1 = modes / 10000
                val modes2 = modes / 1000 % 10
                val modes3 = modes / 100 % 10
                val modes4 = modes / 10 % 10
                val modes5 = modes % 10
                val mode = when {
                    modes4 and 2 == 2 -> FlightMode.HORIZON
                    modes4 and 1 == 1 -> FlightMode.ANGLE
                    else -> FlightMode.ACRO
                }
                val armed = modes5 and 4 == 4
                val altitude = modes3 and 1 == 1
                // The first matching bit in this order decides. For 12345, the tens digit 4
                // selects MANUAL here while mode falls back to ACRO. Armed comes from bit 4 of the
                // units digit 5, and altitude from bit 1 of the hundreds digit 3.
                val specialMode: FlightMode? = if (modes1 and 4 == 4) {
                    FlightMode.FAILSAFE
                } else if (modes2 and 1 == 1) {
                    FlightMode.RTH
                } else if (modes4 and 4 == 4) {
                    FlightMode.MANUAL
                } else if (modes2 and 2 == 2) {
                    FlightMode.WAYPOINT
                } else if (modes2 and 8 == 8) {
                    FlightMode.CRUISE
                } else {
                    null
                }
                listener.onStatus(armed, altitude, mode, specialMode)
            }
            8 -> {
                val modes = packet.value
                // The last two decimal digits give the mode, and any value above 1000 counts as
                // armed. So 1005 reports mode 5 armed, while 905 reports mode 5 disarmed.
                val modes1 = modes % 100
                val armed = modes > 1000
                listener.onMode(modes1, armed)
            }
            16 -> {
                val climb = packet.value.toFloat() / 100f
                listener.onVerticalSpeed(climb)
            }
            38 -> {
                // Types 38 and 41 both set pitch, at thousandths and hundredths respectively. A
                // value of 500 becomes 0.5 or 5.0, and clampUnit later caps 5.0 at 1.
                pitch = packet.value.toFloat() / 1000f
                updateAttitude()
            }
            41 -> {
                pitch = packet.value.toFloat() / 100f
                updateAttitude()
            }
            39 -> {
                roll = packet.value.toFloat() / 1000f
                updateAttitude()
            }
            42 -> {
                roll = packet.value.toFloat() / 100f
                updateAttitude()
            }
            40, 43 -> {
                yaw = packet.value.toFloat() / 100f
                updateAttitude()
            }
            20 -> {
                listener.onMode(packet.value, true)
            }
            // Known frames that carry nothing to report
            18, 19 -> {
            }
            47 -> {
                val flags = packet.value
                // Roll occupies bits 1 to 11 and pitch bits 12 to 21. Each is centred by an offset
                // and scaled by 0.2, so raw roll 1350 gives 90 and raw pitch 450 gives 0.
                val roll = flags.extractBits(11, 1)
                val pitch = flags.extractBits(10, 12)
                listener.onRoll((roll - 900) * 0.2f)
                anglesReported = true
                listener.onPitch((pitch - 450) * 0.2f)
            }
            17 -> {
                val speed = Integer.parseInt(Integer.toBinaryString(packet.value), 2)
                // The integer's bit pattern is read as an IEEE-754 single-precision float rather
                // than converted numerically.
                val result = java.lang.Float.intBitsToFloat(speed)
                listener.onGpsSpeed(result * 1.852f)
            }
            48 -> {
                val flags = packet.value
                // Each speed is a 7-bit mantissa in tenths, with one bit choosing ×1 or ×10. For
                // example, mantissa 50 with scale bit 0 gives 5.0, then ×3.6 = 18, then ×1.6093445
                // ≈ 28.97.
                val airspeedMantissa = flags.extractBits(7, 2)
                val airspeedScale = 10.0.pow(flags.extractBits(1, 1))

                val speedMantissa = flags.extractBits(7, 11)
                val speedScale = 10.0.pow(flags.extractBits(1, 10))
                val yaw = flags.extractBits(11, 18) * 0.2f

                listener.onAirspeed((airspeedScale * airspeedMantissa / 10.0 * 3.6f * 1.6093445f).toFloat())
                listener.onSpeed((speedScale * speedMantissa / 10.0 * 3.6f * 1.6093445f).toFloat())
                listener.onYaw(yaw)
            }
            49 -> {
                val flags = packet.value
                val flightMode = flags.extractBits(5, 1)
                val armed = flags.extractBits(1, 9) == 1

                // Mode numbers with no entry here, namely 0, 6, 10 and 25 to 31, fall through to
                // FBWA.
                val mode = when (flightMode) {
                    24 -> FlightMode.QACRO
                    23 -> FlightMode.QAUTOTUNE
                    22 -> FlightMode.QRTL
                    21 -> FlightMode.QLAND
                    20 -> FlightMode.QLOITER
                    19 -> FlightMode.QHOVER
                    18 -> FlightMode.QSTABILIZE
                    17 -> FlightMode.INITIALISING
                    16 -> FlightMode.GUIDED
                    15 -> FlightMode.AVOID_ADSB
                    14 -> FlightMode.TAKEOFF
                    13 -> FlightMode.LOITER
                    12 -> FlightMode.RTH
                    11 -> FlightMode.AUTONOMOUS
                    9 -> FlightMode.AUTOTUNE
                    8 -> FlightMode.CRUISE
                    7 -> FlightMode.FBWB
                    5 -> FlightMode.ACRO
                    4 -> FlightMode.TRAINING
                    3 -> FlightMode.STABILIZE
                    2 -> FlightMode.CIRCLE
                    1 -> FlightMode.MANUAL
                    else -> FlightMode.FBWA
                }
                listener.onStatus(armed, false, mode, null)
            }
            51 -> {
                val flags = packet.value
                // Distance and altitude each use a 10-bit mantissa with a 2-bit power-of-ten
                // scale, so the factor runs from ×1 to ×1000. Bit 25 holds the sign.
                val distanceMantissa = flags.extractBits(10, 3)
                val distanceScale = 10.0.pow(flags.extractBits(2, 1))
                val distance = distanceScale * distanceMantissa

                val altitudeMantissa = flags.extractBits(10, 15)
                val altitudeScale = 10.0.pow(flags.extractBits(2, 13))
                val altitude = altitudeScale * altitudeMantissa
                val sign = flags.extractBits(1, 25)

                // The altitude field is reported in tenths. Mantissa 120 with scale 1 gives 1200,
                // which is reported as 120.0, or as -120.0 when bit 25 is set.
                if (sign == 1) {
                    listener.onClimbRate((altitude * 0.1 * -1).toFloat())
                } else {
                    listener.onClimbRate((altitude * 0.1).toFloat())
                }
                listener.onDistance(distance.toInt())
            }
            50 -> {
                val flags = packet.value
                val flightMode = flags.extractBits(4, 1)
                // Both bits 5 and 6 must be set for armed.
                val armed = flags.extractBits(2, 5) >= 3

                // A 7-bit mantissa in bits 25 to 31 is scaled by a power of ten from bits 23 to 24
                // and then divided by 10, with bit 32 as the sign. Mantissa 25 with scale 0 gives
                // 2.5, or -2.5 when the sign bit is set.
                val altitudeMantissa = flags.extractBits(7, 25)
                val altitudeScale = 10.0.pow(flags.extractBits(2, 23))
                val altitude = altitudeMantissa * altitudeScale / 10
                val sign = flags.extractBits(1, 32)

                if (sign == 1) {
                    listener.onVerticalSpeed((altitude * -1).toFloat())
                } else {
                    listener.onVerticalSpeed(altitude.toFloat())
                }

                listener.onMode(flightMode, armed)
            }
            53 -> {
                val flags = packet.value
                val speedMantissa = flags.extractBits(7, 11)
                val speedScale = 10.0.pow(flags.extractBits(1, 10))
                val speed = (speedMantissa * speedScale) / 10

                val altitude = flags.extractBits(15, 18)
                val groundspeed = flags.extractBits(9, 1) / 10f
                // Shrinks the tenths value smoothly. An input of 4.3 becomes 4.3 / 2 = 2.15, and
                // larger inputs approach 4.3 without reaching it.
                val degree = groundspeed / (groundspeed / 4.3 + 1)

                listener.onGroundSpeed(degree.toFloat())
                listener.onAltitude(groundspeed)
                listener.onHeading(speed.toFloat())
                listener.onThrottle(altitude)
            }
            else -> {
                status = false
            }
        }

        if (status) {
            listener.onUpdated()
        }
    }

    /**
     * offset is 1-based, so this returns bits offset to offset+size-1. For example, extractBits(2,
     * 2) on 0b1010 shifts to 0b101 and keeps 0b01 = 1. size must stay below 32 for the mask to
     * work.
     */
    fun Int.extractBits(size: Int, offset: Int): Int {
        return (this shr (offset - 1)) and ((1 shl size) - 1)
    }

    fun updateAttitude() {
        if (anglesReported) return

        val pitchUnit = clampUnit(pitch)
        val rollUnit = clampUnit(roll)
        val yawUnit = clampUnit(yaw)

        // Pitch is the elevation of the component vector above the roll-yaw plane, and it is 0
        // when both of those are zero. Pitch 0.5, roll 0 and yaw 0.5 give atan2(0.5, 0.5) = 45°,
        // which is reported as -45.
        val pitchDeg = if (rollUnit == 0.0f && yawUnit == 0.0f) {
            0f
        } else {
            Math.toDegrees(
                atan2(pitchUnit.toDouble(), sqrt((rollUnit * rollUnit + yawUnit * yawUnit).toDouble())).toDouble()
            ).toFloat()
        }

        val rollDeg = if (yawUnit == 0.0f) {
            0f
        } else {
            Math.toDegrees(atan2(rollUnit.toDouble(), yawUnit.toDouble())).toFloat()
        }

        // Only pitch and roll are reported here, so the stored yaw only shapes the two angles.
        listener.onPitch(-pitchDeg)
        listener.onRoll(rollDeg)
    }

    /**
     * Magnitudes up to 0.02 become 0, magnitudes above 0.98 become ±1, and the rest pass through
     * unchanged. For example, 0.01 → 0, 1.5 → 1 and -0.5 → -0.5.
     */
    fun clampUnit(value: Float): Float {
        if (abs(value) <= 0.02f) return 0f
        if (value > 0.98f) return 1f
        if (value < -0.98f) return -1f
        return value
    }
}
