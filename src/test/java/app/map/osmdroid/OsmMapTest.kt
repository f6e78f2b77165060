/*
 * Exercises OsmMap on a real osmdroid MapView under Robolectric. It covers how the osmdroid
 * settings are stored in and read from the default shared preferences, and the markers, lines,
 * camera, location overlay, overlay pause and resume, and touch forwarding. Each test gets a fresh
 * instance, so every map() call within one test builds on the same MapView.
 */
package app.map.osmdroid

import android.graphics.Color
import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import app.ids.map.GeoPoint
import crazydude.com.telemetry.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.config.Configuration
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OsmMapTest {
    private val context = RuntimeEnvironment.getApplication()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
    /**
     * Measuring and laying out at 400 by 400 pixels gives the view real bounds before any map is
     * built; centring, zooming and the touch at (10, 10) act on those bounds.
     */
    private val mapView = MapView(context).apply {
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 400)
    }
    /**
     * Counts the constructor callback; the tests expect one call per OsmMap built.
     */
    private var callbacks = 0
    /**
     * A getter, so each read fetches the osmdroid Configuration singleton as the latest map() left
     * it.
     */
    private val config get() = Configuration.getInstance()

    private fun map() = OsmMap(context, mapView) { callbacks++ }

    @Test
    fun firstRunWritesTheSettingsAndALaterRunReadsThemBack() {
        map()
        assertEquals(1, callbacks)
        // With nothing stored, building the map writes the configuration's paths, its user agent
        // (the package name) and its thread count to the preferences.
        assertEquals(config.osmdroidBasePath.absolutePath, preferences.getString("osmdroid.basePath", null))
        assertEquals(config.osmdroidTileCache.absolutePath, preferences.getString("osmdroid.cachePath", null))
        assertEquals(context.packageName, preferences.getString("osmdroid.userAgentValue", null))
        assertEquals(config.tileDownloadThreads.toInt(), preferences.getInt("osmdroid.tileDownloadThreads", -1))
        assertTrue(preferences.contains("osmdroid.gpsWaitTime"))

        // commit writes synchronously, so the next map() reads 7 threads and the new agent; the
        // thread count comes back as a Short, the Configuration's type.
        preferences.edit().putInt("osmdroid.tileDownloadThreads", 7).putString("osmdroid.userAgentValue", "agent").commit()
        map()
        assertEquals(2, callbacks)
        assertEquals(7.toShort(), config.tileDownloadThreads)
        assertEquals("agent", config.userAgentValue)
    }

    @Test
    fun storedSentinelsAndHeadersAreReadBack() {
        preferences.edit()
            .putString("osmdroid.basePath", context.filesDir.absolutePath)
            .putLong("osmdroid.ExpirationOverride", -1L)
            .putLong("osmdroid.ExpirationExtendedDuration", -5L)
            .putString("osmdroid.additionalHttpRequestProperty.X-Foo", "bar")
            .commit()
        map()
        // A stored override of -1 comes back as no override, a negative extended duration comes
        // back as 0, and each additionalHttpRequestProperty.<name> key becomes one header entry.
        assertNull(config.expirationOverrideDuration)
        assertEquals(0L, config.expirationExtendedDuration)
        assertEquals(mapOf("X-Foo" to "bar"), config.additionalHttpRequestProperties)

        preferences.edit().putLong("osmdroid.ExpirationOverride", 1000L).commit()
        map()
        assertEquals(1000L, config.expirationOverrideDuration)
    }

    @Test
    fun markersAreTintedPlacedTurnedAndRemoved() {
        val marker = map().addMarker(R.drawable.ic_marker, Color.RED, GeoPoint(51.5, -0.1))
        // single fails if building the map and adding the marker left more than one Marker
        // overlay.
        val overlay = mapView.overlays.filterIsInstance<Marker>().single()
        // Equal widths show that the tinted icon keeps the drawable's size.
        assertEquals(context.getDrawable(R.drawable.ic_marker)!!.intrinsicWidth, overlay.icon.intrinsicWidth)
        assertEquals(GeoPoint(51.5, -0.1), marker.getPosition())
        marker.setPosition(GeoPoint(10.0, 20.0))
        marker.setRotation(90f)
        assertEquals(GeoPoint(10.0, 20.0), marker.getPosition())
        // The osmdroid marker holds the negated angle: 90 becomes -90.
        assertEquals(-90f, overlay.rotation, 0f)
        marker.remove()
        assertTrue(mapView.overlays.none { it is Marker })
    }

    @Test
    fun polylinesHoldTheirPointsAndColour() {
        val line = map().addPolyline(4f, Color.BLUE, GeoPoint(1.0, 2.0), GeoPoint(3.0, 4.0)) as OsmPolyline
        val overlay = line.overlay
        assertTrue(overlay in mapView.overlays)
        assertEquals(Color.BLUE, overlay.outlinePaint.color)
        assertEquals(listOf(1.0 to 2.0, 3.0 to 4.0), overlay.actualPoints.map { it.latitude to it.longitude })
        // setPoint replaces the point at an index, here the second; setPoints below replaces the
        // whole list.
        line.setPoint(1, GeoPoint(5.0, 6.0))
        assertEquals(listOf(1.0 to 2.0, 5.0 to 6.0), overlay.actualPoints.map { it.latitude to it.longitude })
        line.setPoints(listOf(GeoPoint(7.0, 8.0)))
        assertEquals(listOf(7.0 to 8.0), overlay.actualPoints.map { it.latitude to it.longitude })
        line.setColor(Color.GREEN)
        assertEquals(Color.GREEN, overlay.outlinePaint.color)
        line.clear()
        assertTrue(overlay.actualPoints.isEmpty())
        line.remove()
        assertFalse(overlay in mapView.overlays)
    }

    @Test
    fun centreZoomLocationOverlaysAndTouch() {
        val map = map()
        map.setCenterZoom(GeoPoint(48.0, 11.0), 9f)
        assertEquals(48.0, mapView.mapCenter.latitude, 0.1)
        assertEquals(11.0, mapView.mapCenter.longitude, 0.1)
        assertEquals(9.0, mapView.zoomLevelDouble, 0.0)

        // A new map has exactly one location overlay, and setMyLocationEnabled toggles it both
        // ways.
        val location = mapView.overlays.filterIsInstance<MyLocationNewOverlay>().single()
        map.setMyLocationEnabled(true)
        assertTrue(location.isMyLocationEnabled)
        map.setMyLocationEnabled(false)
        assertFalse(location.isMyLocationEnabled)

        val events = mutableListOf<String>()
        // This overlay records onPause and onResume, so the expected order shows that
        // pauseOverlays and resumeOverlays reach overlays already on the view.
        mapView.overlays.add(object : Overlay() {
            override fun onPause() { events += "pause" }
            override fun onResume() { events += "resume" }
        })
        map.pauseOverlays()
        map.resumeOverlays()
        assertEquals(listOf("pause", "resume"), events)

        map.setOnTouchListener { events += "touch" }
        val time = SystemClock.uptimeMillis()
        // An ACTION_DOWN at (10, 10), inside the 400-pixel view, must reach the listener;
        // metaState 0 means no modifier keys.
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        assertEquals("touch", events.last())
    }
}
