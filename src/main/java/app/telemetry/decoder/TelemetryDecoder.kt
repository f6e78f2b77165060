/*
 * A decoder subclass gets its listener at construction and reports each packet's fields through it
 * from decode. In the decoder tests, a handled packet ends with onUpdated after its field calls,
 * and a packet type the decoder does not handle produces no call at all.
 */
package app.telemetry.decoder

import telemetry.frame.Packet

/**
 * Turns packets into listener calls.
 */
abstract class TelemetryDecoder(val listener: Listener) {

    abstract fun decode(packet: Packet)

    /**
     * Every call has an empty default, so a listener implements only what it shows.
     */
    interface Listener {
        fun onThrottle(throttle: Int) {}
        fun onLocation(latitude: Double, longitude: Double) {}
        fun onAltitude(altitude: Float) {}
        fun onGroundSpeed(speed: Float) {}
        fun onHeading(heading: Float) {}
        fun onBatteryPercent(percent: Int) {}
        fun onYaw(yaw: Float) {}
        fun onAirspeed(speed: Float) {}
        fun onClimbRate(climbRate: Float) {}
        fun onSpeed(speed: Float) {}
        fun onRoll(roll: Float) {}
        fun onPitch(pitch: Float) {}
        fun onDistance(distance: Int) {}
        // Either flight mode may be null.
        fun onStatus(armed: Boolean, headingMode: Boolean, firstFlightMode: FlightMode?, secondFlightMode: FlightMode?) {}
        fun onMode(mode: Int, armed: Boolean) {}
        fun onVerticalSpeed(speed: Float) {}
        fun onGpsSpeed(speed: Float) {}
        fun onUpdated() {}
    }
}
