/*
 * Shows the flight screen and, when given a data URI, replays that log into it inside onCreate on
 * the main thread. Each byte goes to a FrameParser that calls back into this activity. The
 * Listener methods write into one TelemetryData and move the marker and track, and onUpdated
 * publishes that record so the bound views refresh.
 */
package crazydude.com.telemetry.ui

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.MutableLiveData
import app.databinding.MainActivityBinding
import app.ids.map.GeoPoint
import app.ids.map.MapMarker
import app.ids.map.MapProvider
import app.ids.map.Polyline
import app.io.FileInputSource
import app.io.InputSource
import app.io.LogFile
import app.io.UriInputSource
import app.map.osmdroid.OsmMap
import app.telemetry.decoder.FlightMode
import app.telemetry.decoder.TelemetryDecoder
import crazydude.com.telemetry.R
import crazydude.com.telemetry.service.DataService
import org.osmdroid.views.MapView
import telemetry.frame.FrameParser
import telemetry.frame.TelemetryData
import java.io.File
import java.io.FileNotFoundException

/**
 * The main screen: a map with the telemetry panels over it. Started with a log as its data, it
 * replays the log's LTM bytes through the decoder.
 */
class MainActivity : AppCompatActivity(), TelemetryDecoder.Listener {
    private val telemetry = TelemetryData()
    private val telemetryState = MutableLiveData<TelemetryData>()
    /**
     * Starts DISCONNECTED and becomes REPLAY only once a log has opened; nothing here sets it
     * back.
     */
    private val connectionState = MutableLiveData(DataService.ConnectionState.DISCONNECTED)
    private val track = ArrayList<GeoPoint>()
    private lateinit var binding: MainActivityBinding
    private lateinit var map: MapProvider
    private lateinit var trackLine: Polyline
    /**
     * Null until the first location arrives, so yaw reported before that is dropped.
     */
    private var marker: MapMarker? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.main_activity)
        // Without a lifecycle owner the binding would not observe the LiveData values set below.
        binding.lifecycleOwner = this
        binding.setTelemetryState(telemetryState)
        binding.setConnectionState(connectionState)
        val mapView = MapView(this)
        binding.mapHolder.addView(mapView)
        // The no-op is the callback OsmMap runs when it is built, once per construction in
        // OsmMapTest.
        map = OsmMap(this, mapView) {}
        trackLine = map.addPolyline(4f, Color.BLUE)
        intent.data?.let { replay(it) }
    }

    private fun replay(uri: Uri) {
        // A file URI is read straight from its path; any other scheme, such as content, goes
        // through DocumentFile and the content resolver.
        val source: InputSource = if (uri.scheme == "file") {
            FileInputSource(File(uri.path!!))
        } else {
            UriInputSource(DocumentFile.fromSingleUri(this, uri)!!, contentResolver)
        }
        // Only FileNotFoundException is caught: the URI is written to the app log and the screen
        // stays DISCONNECTED.
        val input = try {
            source.open()
        } catch (e: FileNotFoundException) {
            LogFile(this).appendLine("Cannot open log $uri")
            return
        }
        connectionState.value = DataService.ConnectionState.REPLAY
        // The bar's maximum is the byte length and its progress is the count of bytes read, set
        // once after the loop, so a full read fills it.
        binding.progressBar.max = source.length().toInt()
        val parser = FrameParser(this)
        var read = 0
        // use closes the stream even if the parser throws, and read() returning -1 ends the loop.
        input.buffered().use {
            var value = it.read()
            while (value >= 0) {
                parser.consume(value)
                read++
                value = it.read()
            }
        }
        binding.progressBar.progress = read
    }

    override fun onStatus(armed: Boolean, headingMode: Boolean, firstFlightMode: FlightMode?, secondFlightMode: FlightMode?) {
        telemetry.armed = armed
        telemetry.headingMode = headingMode
        telemetry.primaryFlightMode = firstFlightMode
        telemetry.secondaryFlightMode = secondFlightMode
    }

    override fun onAltitude(altitude: Float) {
        telemetry.altitude = altitude
    }

    override fun onDistance(distance: Int) {
        telemetry.distance = distance.toFloat()
    }

    /**
     * The first location creates the red marker and later ones move it. Each location is appended
     * to the track, the whole list is redrawn and the map recentres on it.
     */
    override fun onLocation(latitude: Double, longitude: Double) {
        val position = GeoPoint(latitude, longitude)
        val current = marker
        if (current == null) {
            marker = map.addMarker(R.drawable.ic_marker, Color.RED, position)
        } else {
            current.setPosition(position)
        }
        track.add(position)
        trackLine.setPoints(track)
        map.setCenter(position)
    }

    override fun onYaw(yaw: Float) {
        marker?.setRotation(yaw)
    }

    override fun onUpdated() {
        // The same object is set each time, and setValue notifies observers anyway; setValue must
        // be called from the main thread.
        telemetryState.value = telemetry
    }
}
