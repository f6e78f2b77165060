/*
 * Feeds ExtendedTelemetryDecoder packets whose value carries all the data and compares the
 * resulting listener calls as Recorder strings. JUnit makes a new instance per test, so each test
 * starts with a fresh decoder. State kept inside the decoder, such as GPS halves and attitude,
 * carries over between decode calls within a test.
 */
package app.telemetry.decoder

import org.junit.Assert.assertEquals
import org.junit.Test
import telemetry.frame.Packet

class ExtendedTelemetryDecoderTest {
    private val recorder = Recorder()
    private val decoder = ExtendedTelemetryDecoder(recorder)

    /**
     * Clears the recorder first and returns a copy, so later calls do not change an earlier
     * result.
     */
    private fun decode(type: Int, value: Int): List<String> {
        recorder.calls.clear()
        decoder.decode(Packet(type, value, ByteArray(0)))
        return recorder.calls.toList()
    }

    /**
     * Reformats a call with one argument to two decimals using Locale.ROOT, so the separator is a
     * dot in any default locale: yaw(179.999) becomes yaw(180.00).
     */
    private fun rounded(call: String) =
        call.substringBefore('(') + "(" + "%.2f".format(java.util.Locale.ROOT, call.substringAfter('(').substringBefore(')').toDouble()) + ")"

    @Test
    fun packetsBecomeListenerCalls() {
        assertEquals(listOf("updated"), decode(1, 3000000))
        // With both bits 31 and 30 set, 600000 gives a location at once, while the call above,
        // with neither bit set, gives only updated.
        assertEquals(listOf("location(5.0, -1.0)", "updated"), decode(1, Int.MIN_VALUE or 0x40000000 or 600000))
        assertEquals(listOf("status(true, true, HORIZON, RTH)", "updated"), decode(7, 1124))
        assertEquals(listOf("roll(20.0)", "pitch(10.0)", "updated"), decode(47, 1000 or (500 shl 11)))
        assertEquals(listOf("gpsSpeed(18.52)", "updated"), decode(17, java.lang.Float.floatToIntBits(10f)))
        // An unhandled type gives no call, not even updated.
        assertEquals(emptyList<String>(), decode(99, 1))
    }

    @Test
    fun gpsHalvesNeedBothSinceTheLastReport() {
        decode(1, 3000000)
        // The location comes after the bit-30 half and then the bit-31 half. A later bit-31 half
        // alone gives none until both halves have arrived again.
        assertEquals(listOf("updated"), decode(1, 0x40000000 or 3000000))
        assertEquals(listOf("location(-5.0, 5.0)", "updated"), decode(1, Int.MIN_VALUE or 3000000))
        assertEquals(listOf("updated"), decode(1, Int.MIN_VALUE or 600000))
    }

    @Test
    fun modeDigitsPickModeArmedAndTheFirstSpecialMode() {
        assertEquals("status(true, false, HORIZON, FAILSAFE)", decode(7, 41034)[0])
        assertEquals("status(false, false, ANGLE, WAYPOINT)", decode(7, 2010)[0])
        assertEquals("status(false, false, ACRO, MANUAL)", decode(7, 8040)[0])
        assertEquals("status(false, false, ACRO, CRUISE)", decode(7, 8000)[0])
        assertEquals("mode(12, true)", decode(8, 1012)[0])
        assertEquals("mode(12, false)", decode(8, 12)[0])
    }

    @Test
    fun bitFieldPacketsUnpackTheirFields() {
        // dropLast removes the trailing updated so that rounded, which needs one number, can parse
        // every entry.
        assertEquals(
            listOf("airspeed(289.68)", "speed(11.59)", "yaw(180.00)"),
            decode(48, 1 or (50 shl 1) or (20 shl 10) or (900 shl 17)).dropLast(1).map(::rounded)
        )
        assertEquals("status(true, false, RTH, null)", decode(49, 12 or (1 shl 8))[0])
        assertEquals("status(false, false, QACRO, null)", decode(49, 24)[0])
        assertEquals("status(false, false, FBWA, null)", decode(49, 10)[0])
        val climb = 5 or (1 shl 22) or (12 shl 24)
        // The second packet changes the field at bit 4 from 3 to 1 and sets bit 31; the expected
        // speed turns negative and armed turns false.
        assertEquals(listOf("verticalSpeed(12.0)", "mode(5, true)", "updated"), decode(50, climb or (3 shl 4)))
        assertEquals(listOf("verticalSpeed(-12.0)", "mode(5, false)", "updated"), decode(50, climb or (1 shl 4) or Int.MIN_VALUE))
        val distance = 2 or (123 shl 2) or (1 shl 12) or (50 shl 14)
        assertEquals(listOf("climb(50.0)", "distance(12300)", "updated"), decode(51, distance))
        assertEquals("climb(-50.0)", decode(51, distance or (1 shl 24))[0])
        assertEquals(
            listOf("groundSpeed(3.01)", "altitude(10.00)", "heading(30.00)", "throttle(7.00)"),
            decode(53, 100 or (1 shl 9) or (30 shl 10) or (7 shl 17)).dropLast(1).map(::rounded)
        )
    }

    @Test
    fun attitudeComponentsAreClampedAndStopOnceAnglesArrive() {
        // pitch(-0.0) is a negative zero, whose string differs from 0.0, so the sign matters to
        // this comparison.
        assertEquals(listOf("pitch(-0.0)", "roll(0.0)", "updated"), decode(38, 500))
        assertEquals(listOf("pitch(-45.0)", "roll(0.0)", "updated"), decode(40, 50))
        assertEquals(listOf("pitch(-45.0)", "roll(0.0)", "updated"), decode(39, 10))
        assertEquals(listOf("pitch(-24.09)", "roll(63.43)"), decode(42, 150).take(2).map(::rounded))
        assertEquals(listOf("roll(10.0)", "updated"), decode(13, 100))
        // Once type 13 has reported roll, a component packet of type 41 gives only updated.
        assertEquals(listOf("updated"), decode(41, 50))
    }
}
