/*
 * Writes and reads the app's log file under Robolectric. The pattern requires each line to start
 * with a stamp of the form [dddd.dd.dd dd:dd]. The lines must be joined by CR LF with nothing
 * after the last one, since matches covers the whole text.
 */
package app.io

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.FileNotFoundException

@RunWith(RobolectricTestRunner::class)
class LogFileTest {
    private val log = LogFile(RuntimeEnvironment.getApplication())

    @Test
    fun appendedLinesComeBackStampedAndJoinedWithCrLf() {
        log.appendLine("first")
        log.appendLine("second")
        val stamp = "\\[\\d{4}\\.\\d{2}\\.\\d{2} \\d{2}:\\d{2}\\]"
        assertTrue(log.readLog(), Regex("$stamp first\r\n$stamp second").matches(log.readLog()))
    }

    @Test(expected = FileNotFoundException::class)
    fun readingWithNoLogThrows() {
        // This case relies on each test starting without a log file.
        log.readLog()
    }
}
