/*
 * Feeds MavlinkDecoder packets, some with a built payload, and compares the Recorder strings.
 * Within a test, the decoder keeps the last armed flag, custom mode, home and latitude between
 * calls, so the order of decode calls matters.
 */
package app.telemetry.decoder

import org.junit.Assert.assertEquals
import org.junit.Test
import telemetry.frame.Packet
import telemetry.frame.payload

class MavlinkDecoderTest {
    private val recorder = Recorder()
    private val decoder = MavlinkDecoder(recorder)

    private fun decode(type: Int, value: Int = 0, payload: ByteArray = ByteArray(0)): List<String> {
        recorder.calls.clear()
        decoder.decode(Packet(type, value, payload))
        return recorder.calls.toList()
    }

    /**
     * Writes the custom mode as an int, then the vehicle type, two zero bytes and the state byte;
     * state defaults to 4, and the failsafe cases use 5.
     */
    private fun heartbeat(flags: Int, customMode: Int, vehicleType: Int, state: Int = 4) =
        decode(7, flags, payload(9) { putInt(customMode); put(vehicleType.toByte()); put(0); put(0); put(state.toByte()) })

    private fun number(call: String) = call.substringAfter('(').substringBefore(')').toDouble()

    @Test
    fun packetsBecomeListenerCalls() {
        assertEquals(listOf("status(true, false, HORIZON, null)", "updated"), heartbeat(0x81, 2, vehicleType = 1))
        val attitude = decode(21, payload = payload(28) { putInt(0); putFloat(0.5f); putFloat(0.25f); putFloat(-1f) })
        assertEquals(listOf("roll", "pitch", "yaw", "updated"), attitude.map { it.substringBefore('(') })
        // Compared to four decimals. The expected values are the floats read as radians and given
        // in degrees, with pitch's sign flipped, so 0.5 gives 28.6479.
        assertEquals(listOf(28.6479, -14.3239, -57.2958), attitude.take(3).map { Math.round(number(it) * 1e4) / 1e4 })
        assertEquals(listOf("battery(50)", "updated"), decode(6, 127))
        decode(22, 450000000)
        decode(23, 100000000)
        decode(18, 450166667)
        // Types 22 and 23 set a home 166667 raw units from the latitude sent by 18, which is one
        // sixtieth of a degree. The distance expected for that gap is 1853.
        assertEquals(listOf("location(45.0166667, 10.0)", "distance(1853)", "updated"), decode(19, 100000000))
    }

    @Test
    fun heartbeatPicksTheModeTableByVehicleTypeAndFlags() {
        assertEquals("status(false, false, STABILIZE, null)", heartbeat(0x01, 0, vehicleType = 2)[0])
        assertEquals("status(false, false, HOLD, null)", heartbeat(0x01, 16, vehicleType = 2)[0])
        assertEquals("status(false, false, RTH, null)", heartbeat(0x01, 11, vehicleType = 10)[0])
        // A custom mode missing from the table gives a null first mode.
        assertEquals("status(false, false, null, null)", heartbeat(0x01, 99, vehicleType = 1)[0])
        assertEquals("status(true, false, AUTONOMOUS, null)", heartbeat(0x88, 2, vehicleType = 1)[0])
        assertEquals("status(false, false, ACRO, null)", heartbeat(0x10, 2, vehicleType = 1)[0])
        assertEquals("status(false, false, MANUAL, null)", heartbeat(0x00, 2, vehicleType = 1)[0])
    }

    @Test
    fun failsafeStateHidesTheMissionAndAddsFailsafe() {
        // State 5 adds FAILSAFE as the second mode and, for these custom modes, leaves the first
        // one null; with state 4, custom mode 3 shows MISSION.
        assertEquals("status(true, false, null, FAILSAFE)", heartbeat(0x81, 10, vehicleType = 1, state = 5)[0])
        assertEquals("status(true, false, null, FAILSAFE)", heartbeat(0x81, 3, vehicleType = 2, state = 5)[0])
        assertEquals("status(true, false, MISSION, null)", heartbeat(0x81, 3, vehicleType = 2)[0])
        assertEquals("status(true, false, ANGLE, FAILSAFE)", heartbeat(0x81, 5, vehicleType = 1, state = 5)[0])
    }

    @Test
    fun armedAndCustomModeAreCachedForEachOtherAndBatteryFullIsUnknown() {
        assertEquals(listOf("mode(0, true)", "updated"), decode(8, 3))
        // Type 20 reuses the armed flag from the last type 8, and the next type 8 reuses custom
        // mode 7.
        assertEquals(listOf("mode(7, true)", "updated"), decode(20, 7))
        assertEquals(listOf("mode(7, false)", "updated"), decode(8, 4))
        // A raw 255 is reported as -1.
        assertEquals(listOf("battery(-1)", "updated"), decode(6, 255))
    }

    @Test
    fun positionIsReportedOncePerPairAndDistanceNeedsAHome() {
        decode(18, -330000000)
        assertEquals(listOf("location(-33.0, -70.0)", "updated"), decode(19, -700000000))
        // An unhandled type gives no call, and the next location needs both 18 and 19 again.
        assertEquals(emptyList<String>(), decode(99))
        decode(22, -330166667)
        decode(23, -700000000)
        decode(18, -330000000)
        assertEquals(listOf("location(-33.0, -70.0)", "distance(1853)", "updated"), decode(19, -700000000))
    }
}
