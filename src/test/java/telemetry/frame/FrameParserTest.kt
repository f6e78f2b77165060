/*
 * Builds frames with the test helpers, pushes them into a FrameParser one byte at a time, and
 * checks the ordered listener calls logged by the Recorder.
 */
package telemetry.frame

import app.telemetry.decoder.Recorder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameParserTest {
    private val recorder = Recorder()
    private val parser = FrameParser(recorder)

    /**
     * Masking turns signed bytes into 0..255, so a byte of -1 reaches consume as 255.
     */
    private fun feed(vararg frames: ByteArray) = frames.forEach { frame -> frame.forEach { parser.consume(it.toInt() and 0xFF) } }

    @Test
    fun gpsAttitudeAndStatusFramesBecomeListenerCalls() {
        feed(
            gpsFrame(515000000, -1000000, speed = 10, altitude = 1234, flags = 0b101),
            ltmFrame('A', payload(6) { putShort(10); putShort(-20); putShort(270) }),
            statusFrame(1500, 42, armed = true)
        )
        // The expected values fix the scaling: 515000000 gives 51.5, speed 10 gives 36.0, 1234
        // gives 12.34, and the status altitude 1500 gives 1.5.
        assertEquals(
            listOf(
                "mode(1, true)", "location(51.5, -0.1)", "speed(36.0)", "altitude(12.34)", "updated",
                "roll(10.0)", "pitch(-20.0)", "yaw(270.0)", "updated",
                "altitude(1.5)", "updated", "throttle(42)", "updated", "status(true, false, null, null)", "updated"
            ),
            recorder.calls
        )
    }

    @Test
    fun badFramesAreDroppedAndTheNextFrameIsRead() {
        val status = statusFrame(0, 0, armed = true)
        // A bad checksum, an unknown type, stray bytes and an all-zero O frame produce no calls;
        // only the final status frame does.
        feed(
            ltmFrame('S', status.copyOfRange(3, 10), checksum = 0x55),
            ltmFrame('Q', byteArrayOf(1, 2)),
            "noise".toByteArray(),
            ltmFrame('O', ByteArray(14)),
            status
        )
        assertEquals(listOf("altitude(0.0)", "updated", "throttle(0)", "updated", "status(true, false, null, null)", "updated"), recorder.calls)
    }
}
