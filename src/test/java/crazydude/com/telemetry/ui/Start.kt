/*
 * Launches MainActivity under Robolectric, optionally opening the file named by the log property,
 * lets queued main-looper work run, then prints every visible TextView, the connection state, the
 * seek bar position and the first map marker's position.
 */
package crazydude.com.telemetry.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import app.databinding.MainActivityBinding
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start command: runs MainActivity as Android would, with -Dlog=FILE as the intent's data,
 * then prints the screen. Run only by name: mvn test -Dtest=Start -Dlog=FILE
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // setAction returns the same Intent, so data is set on it too; without the property the
        // activity starts with no action or data, and absoluteFile makes a relative path resolve
        // against the working directory.
        System.getProperty("log")?.let { intent.setAction(Intent.ACTION_VIEW).data = Uri.fromFile(File(it).absoluteFile) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Runs tasks posted during setup so the printed views reflect them.
        shadowOf(Looper.getMainLooper()).idle()
        // The first child of the content frame is the inflated layout root, which getBinding
        // needs.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        printTexts(root)
        val binding = DataBindingUtil.getBinding<MainActivityBinding>(root)!!
        println("connection state: ${binding.connectionState.value}")
        println("seek bar: ${binding.progressBar.progress} of ${binding.progressBar.max}")
        // The map is taken to be the first child of mapHolder; "none" is printed when it has no
        // Marker overlay.
        val marker = (binding.mapHolder.getChildAt(0) as MapView).overlays.filterIsInstance<Marker>().firstOrNull()
        println("marker: ${marker?.position?.let { "${it.latitude}, ${it.longitude}" } ?: "none"}")
    }

    private fun printTexts(view: View) {
        // isShown also requires every ancestor to be visible, but recursion into hidden groups
        // still continues below.
        if (view is TextView && view.isShown) {
            // getResourceEntryName cannot resolve NO_ID, so such views get a placeholder name.
            val name = if (view.id == View.NO_ID) "(no id)" else view.resources.getResourceEntryName(view.id)
            println("$name: ${view.text}")
        }
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
