/*
 * Decoder tests hand one Recorder to the decoder, clear calls before each packet and read a copy
 * afterwards. The strings come from Kotlin templates, so a Float prints by its toString (20f as
 * 20.0, negative zero as -0.0), a null mode prints as null and a FlightMode prints by its constant
 * name.
 */
package app.telemetry.decoder

/**
 * Writes down every listener call, in order, as "name(arguments)".
 */
class Recorder : TelemetryDecoder.Listener {
    /**
     * Public and mutable so the tests can clear it between packets.
     */
    val calls = mutableListOf<String>()

    override fun onThrottle(throttle: Int) { calls += "throttle($throttle)" }
    override fun onLocation(latitude: Double, longitude: Double) { calls += "location($latitude, $longitude)" }
    override fun onAltitude(altitude: Float) { calls += "altitude($altitude)" }
    override fun onGroundSpeed(speed: Float) { calls += "groundSpeed($speed)" }
    override fun onHeading(heading: Float) { calls += "heading($heading)" }
    override fun onBatteryPercent(percent: Int) { calls += "battery($percent)" }
    override fun onYaw(yaw: Float) { calls += "yaw($yaw)" }
    override fun onAirspeed(speed: Float) { calls += "airspeed($speed)" }
    override fun onClimbRate(climbRate: Float) { calls += "climb($climbRate)" }
    override fun onSpeed(speed: Float) { calls += "speed($speed)" }
    override fun onRoll(roll: Float) { calls += "roll($roll)" }
    override fun onPitch(pitch: Float) { calls += "pitch($pitch)" }
    override fun onDistance(distance: Int) { calls += "distance($distance)" }
    override fun onStatus(armed: Boolean, headingMode: Boolean, firstFlightMode: FlightMode?, secondFlightMode: FlightMode?) {
        calls += "status($armed, $headingMode, $firstFlightMode, $secondFlightMode)"
    }
    override fun onMode(mode: Int, armed: Boolean) { calls += "mode($mode, $armed)" }
    override fun onVerticalSpeed(speed: Float) { calls += "verticalSpeed($speed)" }
    override fun onGpsSpeed(speed: Float) { calls += "gpsSpeed($speed)" }
    /**
     * updated has no parentheses, so the tests' number parsers must not be applied to it.
     */
    override fun onUpdated() { calls += "updated" }
}
