package app.map.osmdroid

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager

import d.c.a.a.h_2

import java.io.File

import k.b.g.e_2

import app.ids.map.GeoPoint
import app.ids.map.MapMarker
import app.ids.map.MapProvider
import app.ids.map.Polyline

/**
 * All osmdroid setup runs once in init, and callback is called last, after the view is configured.
 */
internal class OsmMap(
    private val context: Context,
    private val mapView: e_2,
    private val callback: () -> Unit
) : MapProvider {
    private val locationOverlay = k.b.g.h.p.d_2(mapView)

    init {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val osmConfig = h_2.m() as k.b.b.a
        // Without package info, the value stays the bare package name. With it, versionCode 42
        // gives "<package>/42".
        osmConfig.C = context.packageName
        try {
            val packageName = context.packageName
            osmConfig.C = packageName + "/" + context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_META_DATA
            ).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // First run, when no base path is saved: pick the directories and persist the whole
        // configuration. Later runs load the configuration back from preferences.
        if (!preferences.contains("osmdroid.basePath")) {
            var base = osmConfig.d(context)
            var cache = osmConfig.f(context)
            // Falls back to an app-private filesDir/osmdroid base with a tiles cache beneath it,
            // creating both directories.
            if (!base.exists() || !k.b.d.a.o(base)) {
                base = File(context.filesDir, "osmdroid")
                cache = File(base, "tiles")
                cache.mkdirs()
            }
            val editor = preferences.edit()
            editor.putString("osmdroid.basePath", base.absolutePath)
            editor.putString("osmdroid.cachePath", cache.absolutePath)
            editor.apply()
            osmConfig.q = base
            osmConfig.r = cache
            osmConfig.g = context.packageName
            // Rewrites the paths from c()/e() together with every other setting.
            val editor3 = preferences.edit()
            editor3.putString("osmdroid.basePath", osmConfig.c().absolutePath)
            editor3.putString("osmdroid.cachePath", osmConfig.e().absolutePath)
            editor3.putBoolean("osmdroid.DebugMode", osmConfig.b)
            editor3.putBoolean("osmdroid.DebugDownloading", osmConfig.e)
            editor3.putBoolean("osmdroid.DebugMapView", osmConfig.c)
            editor3.putBoolean("osmdroid.DebugTileProvider", osmConfig.d_5)
            editor3.putBoolean("osmdroid.HardwareAcceleration", osmConfig.f)
            editor3.putBoolean("osmdroid.TileDownloaderFollowRedirects", osmConfig.B)
            editor3.putString("osmdroid.userAgentValue", osmConfig.g)
            // Drops all saved header keys before writing the current ones, so a header no longer
            // in h is not restored on a later run.
            for (oldKey in preferences.all.keys) {
                if (oldKey.startsWith(
                        "osmdroid.additionalHttpRequestProperty."
                    )
                ) {
                    editor3.remove(oldKey)
                }
            }
            for (entry in osmConfig.h.entries) {
                val key = entry.key
                val value = entry.value
                editor3.putString(
                    "osmdroid.additionalHttpRequestProperty.$key",
                    value
                )
            }
            editor3.putLong("osmdroid.gpsWaitTime", osmConfig.a_4)
            // Preferences have no short type, so short fields are stored as Int. On reload,
            // toShort() wraps out-of-range values: 70000 reads back as 4464.
            editor3.putInt(
                "osmdroid.cacheMapTileCount",
                osmConfig.i.toInt()
            )
            editor3.putInt(
                "osmdroid.tileDownloadThreads",
                osmConfig.j.toInt()
            )
            editor3.putInt(
                "osmdroid.tileFileSystemThreads",
                osmConfig.k_3.toInt()
            )
            editor3.putInt(
                "osmdroid.tileDownloadMaxQueueSize",
                osmConfig.l.toInt()
            )
            editor3.putInt(
                "osmdroid.tileFileSystemMaxQueueSize",
                osmConfig.m.toInt()
            )
            editor3.putLong(
                "osmdroid.ExpirationExtendedDuration",
                osmConfig.s
            )
            val expirationOverriden = osmConfig.t
            // The key is written only when an override exists; an absent key means none.
            if (expirationOverriden != null) {
                editor3.putLong(
                    "osmdroid.ExpirationOverride",
                    expirationOverriden.toLong()
                )
            }
            editor3.putInt("osmdroid.ZoomSpeedDefault", osmConfig.u)
            editor3.putInt(
                "osmdroid.animationSpeedShort",
                osmConfig.v
            )
            editor3.putBoolean("osmdroid.mapViewRecycler", osmConfig.w)
            editor3.putInt(
                "osmdroid.cacheTileOvershoot",
                osmConfig.x.toInt()
            )
            editor3.apply()
        } else {
            osmConfig.q = File(
                preferences.getString(
                    "osmdroid.basePath",
                    osmConfig.c().absolutePath
                )
            )
            osmConfig.r = File(
                preferences.getString(
                    "osmdroid.cachePath",
                    osmConfig.e().absolutePath
                )
            )
            osmConfig.b =
                preferences.getBoolean("osmdroid.DebugMode", osmConfig.b)
            osmConfig.e =
                preferences.getBoolean("osmdroid.DebugDownloading", osmConfig.e)
            osmConfig.c =
                preferences.getBoolean("osmdroid.DebugMapView", osmConfig.c)
            osmConfig.d_5 =
                preferences.getBoolean("osmdroid.DebugTileProvider", osmConfig.d_5)
            osmConfig.f =
                preferences.getBoolean(
                    "osmdroid.HardwareAcceleration",
                    osmConfig.f
                )
            osmConfig.g =
                preferences.getString("osmdroid.userAgentValue", context.packageName)
            val headers = osmConfig.h
            if (headers != null) {
                headers.clear()
                for (key in preferences.all.keys) {
                    if (key != null && key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
                        // 39 is the length of the "osmdroid.additionalHttpRequestProperty."
                        // prefix, so "...Property.X-Foo" yields the header name "X-Foo".
                        val keyUA = key.substring(39)
                        headers[keyUA] = preferences.getString(key, null)
                    }
                }
            }
            osmConfig.a_4 =
                preferences.getLong("osmdroid.gpsWaitTime", osmConfig.a_4)
            osmConfig.j = preferences.getInt(
                "osmdroid.tileDownloadThreads",
                osmConfig.j.toInt()
            ).toShort()
            osmConfig.k_3 = preferences.getInt(
                "osmdroid.tileFileSystemThreads",
                osmConfig.k_3.toInt()
            ).toShort()
            osmConfig.l = preferences.getInt(
                "osmdroid.tileDownloadMaxQueueSize",
                osmConfig.l.toInt()
            ).toShort()
            osmConfig.m = preferences.getInt(
                "osmdroid.tileFileSystemMaxQueueSize",
                osmConfig.m.toInt()
            ).toShort()
            val dur = preferences.getLong(
                "osmdroid.ExpirationExtendedDuration",
                osmConfig.s
            )
            // Negative stored durations are clamped to 0.
            if (dur < 0L) {
                osmConfig.s = 0
            } else {
                osmConfig.s = dur
            }
            osmConfig.w =
                preferences.getBoolean("osmdroid.mapViewRecycler", osmConfig.w)
            osmConfig.u =
                preferences.getInt("osmdroid.ZoomSpeedDefault", osmConfig.u)
            osmConfig.v =
                preferences.getInt("osmdroid.animationSpeedShort", osmConfig.v)
            osmConfig.x = preferences.getInt(
                "osmdroid.cacheTileOvershoot",
                osmConfig.x.toInt()
            ).toShort()
            osmConfig.B = preferences.getBoolean(
                "osmdroid.TileDownloaderFollowRedirects",
                osmConfig.B
            )
            if (preferences.contains("osmdroid.ExpirationOverride")) {
                osmConfig.t =
                    preferences.getLong("osmdroid.ExpirationOverride", -1L)
                val x = osmConfig.t
                if (x != null) {
                    // -1 is the sentinel for no override, so a stored -1 reads back as null.
                    if (x == -1L) {
                        osmConfig.t = null
                    }
                }
            }
        }
        // Bytes already held by cache.db count as available space; a missing file counts as 0.
        val size: Long =
            File("${osmConfig.e().absolutePath}${File.separator}cache.db").let {
                if (it.exists()) it.length()
                else 0
            }
        val apparentFreespace = osmConfig.e().freeSpace + size
        // Caps n and o below the apparent free space: with 1,000,000 bytes, n becomes 950,000 and
        // o becomes 900,000.
        if (osmConfig.n > apparentFreespace) {
            osmConfig.n = (apparentFreespace * 0.95).toLong()
            osmConfig.o = (apparentFreespace * 0.90).toLong()
        }
        mapView.zoomController.d(0x2)
        mapView.setMultiTouchControls(true)
        mapView.setTileSource(k.b.e.l.d_2.d)
        mapView.overlayManager.add(locationOverlay)
        val controller = mapView.controller as k.b.g.d_2
        // Initial zoom level 4.
        controller.g(4.0)
        callback()
    }

    override fun addPolyline(width: Float, color: Int, vararg points: GeoPoint): Polyline {
        return OsmPolyline(mapView).apply {
            // Each point is appended straight to the ring's list, and h, i, q and p are reset
            // after every append.
            points.forEach {
                // append the point straight to the line's point ring
                val ring = overlay.d
                ring.a_4.add(it.toOsmGeoPoint())
                ring.h = false
                ring.i = false
                ring.q = 0
                ring.p = null
            }
            overlay.f.color = color
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun addMarker(id: Int, color: Int, position: GeoPoint): MapMarker {
        return OsmMarker(id, color, position, mapView, context)
    }

    override fun onResume() {
    }

    override fun onLowMemory() {
    }

    override fun onTrimMemory(level: Int) {
    }

    override fun onDestroy() {
    }

    override fun pauseOverlays() {
        // Throws ClassCastException if the overlay manager is not a b_2.
        val overlayManager = mapView.overlayManager as k.b.g.h.b_2
        k.b.g.h.a(overlayManager).forEach {
            // Calls g() on every overlay; resumeOverlays calls f() on the same set.
            it.g()
        }
    }

    override fun onLayout(first: Int, last: Int, vertical: Int, horizontal: Int) {
    }

    override fun onPause() {
    }

    override fun setOnTouchListener(function: () -> Unit) {
        mapView.setOnTouchListener(MapTouchListener(function))
    }

    override fun setCenter(position: GeoPoint) {
        (mapView.controller as k.b.g.d_2).f(position.toOsmGeoPoint())
    }

    /**
     * Sets the centre first, then the zoom.
     */
    override fun setCenterZoom(position: GeoPoint, zoom: Float) {
        (mapView.controller as k.b.g.d_2).f(position.toOsmGeoPoint())
        (mapView.controller as k.b.g.d_2).g(zoom.toDouble())
    }

    override fun setMyLocationEnabled(value: Boolean) {
        // true calls k(); false calls j().
        if (value) locationOverlay.k() else locationOverlay.j()
    }

    override fun createPolyline(width: Int): Polyline {
        // Returns a line with no points and no color set.
        return OsmPolyline(mapView)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    }

    override fun resumeOverlays() {
        val overlayManager = mapView.overlayManager as k.b.g.h.b_2
        k.b.g.h.a(overlayManager).forEach {
            it.f()
        }
    }
}
