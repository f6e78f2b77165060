/*
 * Starts MainActivity under Robolectric, with or without a log URI, and reads the result from its
 * binding and map. Logs are built from frame helpers and either written to temporary files or
 * registered with the shadow content resolver. They are replayed during setup, so the assertions
 * see the finished replay.
 */
package crazydude.com.telemetry.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import app.databinding.MainActivityBinding
import app.io.LogFile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import telemetry.frame.gpsFrame
import telemetry.frame.ltmFrame
import telemetry.frame.statusFrame
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() runs the activity up to resumed, which replays any log inside onCreate. Idling the
     * main looper then runs posted work, such as pending binding updates, before the views are
     * read.
     */
    private fun start(data: Uri? = null): MainActivityBinding {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (data != null) intent.setAction(Intent.ACTION_VIEW).data = data
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The content view's first child is the root that setContentView inflated, and it holds
        // the binding.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        return DataBindingUtil.getBinding(root)!!
    }

    private fun log(vararg frames: ByteArray): File {
        val file = File.createTempFile("flight", ".log")
        // reduce needs at least one frame and throws when given none.
        file.writeBytes(frames.reduce { all, frame -> all + frame })
        return file
    }

    /**
     * MainActivity adds the MapView as the holder's first child.
     */
    private fun markers(binding: MainActivityBinding) =
        (binding.mapHolder.getChildAt(0) as MapView).overlays.filterIsInstance<Marker>()

    @Test
    fun withoutLogTheMainScreenIsDisconnected() {
        val binding = start()
        assertEquals(View.GONE, binding.titleView.visibility)
        assertEquals(View.GONE, binding.progressBar.visibility)
        assertEquals(View.VISIBLE, binding.bottomBinding.signalIcon.visibility)
        // With no data, the screen shows TelemetryData's zero starting values.
        assertEquals("0.0 m", binding.topBinding.altitudeView.text.toString())
        assertEquals("0.0 m", binding.topBinding.distanceView.text.toString())
        assertEquals("0", binding.bottomBinding.satellitesText.text.toString())
        assertEquals("0.0 A", binding.bottomBinding.currentText.text.toString())
        assertTrue(binding.mapHolder.getChildAt(0) is MapView)
    }

    @Test
    fun aFileLogIsReplayedOntoTheScreenAndMap() {
        val file = log(statusFrame(1500, 0, armed = true), gpsFrame(515000000, -1000000, altitude = 250))
        val binding = start(Uri.fromFile(file))
        assertEquals(View.VISIBLE, binding.titleView.visibility)
        // The GPS frame's altitude of 250 replaces the status frame's altitude and shows as 2.5 m;
        // its 515000000 and -1000000 place the marker at 51.5 and -0.1.
        assertEquals("Armed", binding.titleView.text.toString())
        assertEquals("2.5 m", binding.topBinding.altitudeView.text.toString())
        // Every byte is read, so the progress equals the maximum, and both equal the file length.
        assertEquals(file.length().toInt(), binding.progressBar.max)
        assertEquals(file.length().toInt(), binding.progressBar.progress)
        val marker = markers(binding).single()
        assertEquals(51.5, marker.position.latitude, 1e-9)
        assertEquals(-0.1, marker.position.longitude, 1e-9)
    }

    @Test
    fun aFrameWithABadChecksumChangesNothing() {
        val disarm = statusFrame(9000, 0, armed = false)
        // Changing the final byte breaks the frame, so the disarm and its altitude are dropped and
        // the first frame's values stay.
        disarm[disarm.size - 1] = (disarm.last() + 1).toByte()
        val binding = start(Uri.fromFile(log(statusFrame(1500, 0, armed = true), disarm)))
        assertEquals("Armed", binding.titleView.text.toString())
        assertEquals("1.5 m", binding.topBinding.altitudeView.text.toString())
    }

    @Test
    fun aContentLogIsReadThroughTheContentResolver() {
        val uri = Uri.parse("content://logs/flight.log")
        val context = RuntimeEnvironment.getApplication()
        // A content URI takes MainActivity's non-file branch and is read through DocumentFile and
        // the content resolver.
        shadowOf(context.contentResolver).registerInputStream(uri, statusFrame(0, 0, armed = false).inputStream())
        val binding = start(uri)
        assertEquals(View.VISIBLE, binding.titleView.visibility)
        assertEquals("Disarmed", binding.titleView.text.toString())
    }

    @Test
    fun aMissingLogStaysDisconnectedAndIsLogged() {
        // Opening the missing file throws FileNotFoundException, so replay logs the path and
        // returns before setting REPLAY.
        val binding = start(Uri.fromFile(File("/nonexistent/flight.log")))
        assertEquals(View.GONE, binding.titleView.visibility)
        val context = RuntimeEnvironment.getApplication()
        assertTrue(LogFile(context).readLog().contains("/nonexistent/flight.log"))
    }
}
