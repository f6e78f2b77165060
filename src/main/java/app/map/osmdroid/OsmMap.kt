/*
 * Sets up osmdroid as the app's MapProvider. On construction it either loads osmdroid's global
 * configuration from the default shared preferences or, on the first run, saves it there. It then
 * caps the tile cache to the free disk space, configures the MapView and calls the callback.
 * Markers and polylines created here add their own overlays to the same MapView, and
 * setMyLocationEnabled switches the location overlay added in init. pauseOverlays and
 * resumeOverlays forward lifecycle calls to the overlays, while the other lifecycle methods do
 * nothing.
 */
package app.map.osmdroid

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.preference.PreferenceManager

import org.osmdroid.config.Configuration
import org.osmdroid.config.DefaultConfigurationProvider
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.tileprovider.util.StorageUtils

import java.io.File

import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.DefaultOverlayManager
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay

import app.ids.map.GeoPoint
import app.ids.map.MapMarker
import app.ids.map.MapProvider
import app.ids.map.Polyline

internal class OsmMap(
    private val context: Context,
    private val mapView: MapView,
    private val callback: () -> Unit
) : MapProvider {
    /**
     * Created with the map view and added to its overlays near the end of init; it is enabled and
     * disabled only through setMyLocationEnabled.
     */
    private val locationOverlay = MyLocationNewOverlay(mapView)

    /**
     * The steps run in order: the configuration is settled first, the view is configured after it,
     * and callback() runs last, once the view is ready.
     */
    init {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Throws ClassCastException if the global configuration is some other
        // IConfigurationProvider implementation.
        val osmConfig = Configuration.getInstance() as DefaultConfigurationProvider
        osmConfig.userAgentValue = context.packageName
        // The user agent becomes packageName/versionCode, so a versionCode of 12 gives
        // packageName/12. If the package lookup fails, the bare package name set just above stays.
        try {
            val packageName = context.packageName
            osmConfig.userAgentValue = packageName + "/" + context.packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_META_DATA
            ).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
        }
        // The presence of the base path key marks whether settings were saved before. The first
        // run takes this branch, and later runs load in the else branch.
        if (!preferences.contains("osmdroid.basePath")) {
            var base = osmConfig.getOsmdroidBasePath(context)
            var cache = osmConfig.getOsmdroidTileCache(context)
            // Falls back to app-private storage when the default base is missing or not writable;
            // only in that case is the tiles directory created here.
            if (!base.exists() || !StorageUtils.isWritable(base)) {
                base = File(context.filesDir, "osmdroid")
                cache = File(base, "tiles")
                cache.mkdirs()
            }
            val editor = preferences.edit()
            editor.putString("osmdroid.basePath", base.absolutePath)
            editor.putString("osmdroid.cachePath", cache.absolutePath)
            editor.apply()
            osmConfig.osmdroidBasePath = base
            osmConfig.osmdroidTileCache = cache
            // From here on the user agent is the bare package name again, replacing the version
            // suffix set above, and that is the value saved below.
            osmConfig.userAgentValue = context.packageName
            // Rewrites the paths from the getters together with every other setting.
            val editor3 = preferences.edit()
            editor3.putString("osmdroid.basePath", osmConfig.osmdroidBasePath.absolutePath)
            editor3.putString("osmdroid.cachePath", osmConfig.osmdroidTileCache.absolutePath)
            editor3.putBoolean("osmdroid.DebugMode", osmConfig.isDebugMode)
            editor3.putBoolean("osmdroid.DebugDownloading", osmConfig.isDebugMapTileDownloader)
            editor3.putBoolean("osmdroid.DebugMapView", osmConfig.isDebugMapView)
            editor3.putBoolean("osmdroid.DebugTileProvider", osmConfig.isDebugTileProviders)
            editor3.putBoolean("osmdroid.HardwareAcceleration", osmConfig.isMapViewHardwareAccelerated)
            editor3.putBoolean("osmdroid.TileDownloaderFollowRedirects", osmConfig.isMapTileDownloaderFollowRedirects)
            editor3.putString("osmdroid.userAgentValue", osmConfig.userAgentValue)
            // Drops all saved header keys before writing the current ones, so a header no longer
            // in the headers is not restored on a later run.
            for (oldKey in preferences.all.keys) {
                if (oldKey.startsWith(
                        "osmdroid.additionalHttpRequestProperty."
                    )
                ) {
                    editor3.remove(oldKey)
                }
            }
            // Each header is saved under the prefix plus its name, and the else branch strips the
            // prefix back off with substring(39).
            for (entry in osmConfig.additionalHttpRequestProperties.entries) {
                val key = entry.key
                val value = entry.value
                editor3.putString(
                    "osmdroid.additionalHttpRequestProperty.$key",
                    value
                )
            }
            editor3.putLong("osmdroid.gpsWaitTime", osmConfig.gpsWaitTime)
            // The short-typed settings are stored as Ints and narrowed back with toShort() when
            // loaded.
            editor3.putInt(
                "osmdroid.cacheMapTileCount",
                osmConfig.cacheMapTileCount.toInt()
            )
            editor3.putInt(
                "osmdroid.tileDownloadThreads",
                osmConfig.tileDownloadThreads.toInt()
            )
            editor3.putInt(
                "osmdroid.tileFileSystemThreads",
                osmConfig.tileFileSystemThreads.toInt()
            )
            editor3.putInt(
                "osmdroid.tileDownloadMaxQueueSize",
                osmConfig.tileDownloadMaxQueueSize.toInt()
            )
            editor3.putInt(
                "osmdroid.tileFileSystemMaxQueueSize",
                osmConfig.tileFileSystemMaxQueueSize.toInt()
            )
            editor3.putLong(
                "osmdroid.ExpirationExtendedDuration",
                osmConfig.expirationExtendedDuration
            )
            // The override is written only when it is set. With no override the key is absent, and
            // loading then leaves the configuration's value as it is.
            val expirationOverriden = osmConfig.expirationOverrideDuration
            if (expirationOverriden != null) {
                editor3.putLong(
                    "osmdroid.ExpirationOverride",
                    expirationOverriden.toLong()
                )
            }
            editor3.putInt("osmdroid.ZoomSpeedDefault", osmConfig.animationSpeedDefault)
            editor3.putInt(
                "osmdroid.animationSpeedShort",
                osmConfig.animationSpeedShort
            )
            editor3.putBoolean("osmdroid.mapViewRecycler", osmConfig.isMapViewRecyclerFriendly)
            editor3.putInt(
                "osmdroid.cacheTileOvershoot",
                osmConfig.cacheMapTileOvershoot.toInt()
            )
            editor3.apply()
        } else {
            // Each setting is read with the current configuration value as its default, so a
            // missing key leaves that setting unchanged. The user agent is the exception and falls
            // back to the package name.
            osmConfig.osmdroidBasePath = File(
                preferences.getString(
                    "osmdroid.basePath",
                    osmConfig.osmdroidBasePath.absolutePath
                )
            )
            osmConfig.osmdroidTileCache = File(
                preferences.getString(
                    "osmdroid.cachePath",
                    osmConfig.osmdroidTileCache.absolutePath
                )
            )
            osmConfig.isDebugMode =
                preferences.getBoolean("osmdroid.DebugMode", osmConfig.isDebugMode)
            osmConfig.isDebugMapTileDownloader =
                preferences.getBoolean("osmdroid.DebugDownloading", osmConfig.isDebugMapTileDownloader)
            osmConfig.isDebugMapView =
                preferences.getBoolean("osmdroid.DebugMapView", osmConfig.isDebugMapView)
            osmConfig.isDebugTileProviders =
                preferences.getBoolean("osmdroid.DebugTileProvider", osmConfig.isDebugTileProviders)
            osmConfig.isMapViewHardwareAccelerated =
                preferences.getBoolean(
                    "osmdroid.HardwareAcceleration",
                    osmConfig.isMapViewHardwareAccelerated
                )
            osmConfig.userAgentValue =
                preferences.getString("osmdroid.userAgentValue", context.packageName)
            // Replaces the request headers with the saved ones. The prefix is 39 characters long,
            // so the key osmdroid.additionalHttpRequestProperty.Referer yields a header named
            // Referer. A null header map is left alone.
            val headers = osmConfig.additionalHttpRequestProperties
            if (headers != null) {
                headers.clear()
                for (key in preferences.all.keys) {
                    if (key != null && key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
                        val headerName = key.substring(39)
                        headers[headerName] = preferences.getString(key, null)
                    }
                }
            }
            osmConfig.gpsWaitTime =
                preferences.getLong("osmdroid.gpsWaitTime", osmConfig.gpsWaitTime)
            // toShort() keeps only the low 16 bits, so a stored 40000 would load as -25536.
            osmConfig.cacheMapTileCount = preferences.getInt(
                "osmdroid.cacheMapTileCount",
                osmConfig.cacheMapTileCount.toInt()
            ).toShort()
            osmConfig.tileDownloadThreads = preferences.getInt(
                "osmdroid.tileDownloadThreads",
                osmConfig.tileDownloadThreads.toInt()
            ).toShort()
            osmConfig.tileFileSystemThreads = preferences.getInt(
                "osmdroid.tileFileSystemThreads",
                osmConfig.tileFileSystemThreads.toInt()
            ).toShort()
            osmConfig.tileDownloadMaxQueueSize = preferences.getInt(
                "osmdroid.tileDownloadMaxQueueSize",
                osmConfig.tileDownloadMaxQueueSize.toInt()
            ).toShort()
            osmConfig.tileFileSystemMaxQueueSize = preferences.getInt(
                "osmdroid.tileFileSystemMaxQueueSize",
                osmConfig.tileFileSystemMaxQueueSize.toInt()
            ).toShort()
            val dur = preferences.getLong(
                "osmdroid.ExpirationExtendedDuration",
                osmConfig.expirationExtendedDuration
            )
            // Negative saved durations are clamped, so -5 loads as 0 while 3600000 loads
            // unchanged.
            if (dur < 0L) {
                osmConfig.expirationExtendedDuration = 0
            } else {
                osmConfig.expirationExtendedDuration = dur
            }
            osmConfig.isMapViewRecyclerFriendly =
                preferences.getBoolean("osmdroid.mapViewRecycler", osmConfig.isMapViewRecyclerFriendly)
            osmConfig.animationSpeedDefault =
                preferences.getInt("osmdroid.ZoomSpeedDefault", osmConfig.animationSpeedDefault)
            osmConfig.animationSpeedShort =
                preferences.getInt("osmdroid.animationSpeedShort", osmConfig.animationSpeedShort)
            osmConfig.cacheMapTileOvershoot = preferences.getInt(
                "osmdroid.cacheTileOvershoot",
                osmConfig.cacheMapTileOvershoot.toInt()
            ).toShort()
            osmConfig.isMapTileDownloaderFollowRedirects = preferences.getBoolean(
                "osmdroid.TileDownloaderFollowRedirects",
                osmConfig.isMapTileDownloaderFollowRedirects
            )
            // A saved -1 means no override and is turned back into null; any other saved value
            // becomes the override.
            if (preferences.contains("osmdroid.ExpirationOverride")) {
                osmConfig.expirationOverrideDuration =
                    preferences.getLong("osmdroid.ExpirationOverride", -1L)
                val x = osmConfig.expirationOverrideDuration
                if (x != null) {
                    if (x == -1L) {
                        osmConfig.expirationOverrideDuration = null
                    }
                }
            }
        }
        // Counts the existing cache.db as available space because the tile cache already holds
        // those bytes; a missing file adds 0.
        val size: Long =
            File("${osmConfig.osmdroidTileCache.absolutePath}${File.separator}cache.db").let {
                if (it.exists()) it.length()
                else 0
            }
        val apparentFreespace = osmConfig.osmdroidTileCache.freeSpace + size
        // Caps the cache's max and trim bytes below the apparent free space: with 1,000,000 bytes,
        // the max becomes 950,000 and the trim 900,000.
        if (osmConfig.tileFileSystemCacheMaxBytes > apparentFreespace) {
            osmConfig.tileFileSystemCacheMaxBytes = (apparentFreespace * 0.95).toLong()
            osmConfig.tileFileSystemCacheTrimBytes = (apparentFreespace * 0.90).toLong()
        }
        // Hides the zoom buttons, enables multi-touch controls, uses the MAPNIK tile source and
        // starts at zoom 4 before the callback runs.
        mapView.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        mapView.setMultiTouchControls(true)
        mapView.setTileSource(TileSourceFactory.MAPNIK)
        mapView.overlayManager.add(locationOverlay)
        val controller = mapView.controller
        controller.setZoom(4.0)
        callback()
    }

    /**
     * The OsmPolyline constructor already adds its overlay to the map, so the points appended here
     * appear in the given order. With no points the line is empty but still on the map.
     */
    override fun addPolyline(width: Float, color: Int, vararg points: GeoPoint): Polyline {
        return OsmPolyline(mapView).apply {
            points.forEach {
                overlay.addPoint(it.toOsmGeoPoint())
            }
            overlay.outlinePaint.color = color
            overlay.outlinePaint.strokeWidth = width
        }
    }

    /**
     * Nothing is saved or restored here, so no map state carries over through these bundles.
     */
    override fun onSaveInstanceState(outState: Bundle) {
    }

    /**
     * OsmMarker adds itself to the map's overlays when it is constructed.
     */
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
        // Throws ClassCastException if the overlay manager is not a DefaultOverlayManager.
        val overlayManager = mapView.overlayManager as DefaultOverlayManager
        overlayManager.overlaysReversed().forEach {
            // Calls onPause() on every overlay; resumeOverlays calls onResume() on the same set.
            it.onPause()
        }
    }

    override fun onLayout(first: Int, last: Int, vertical: Int, horizontal: Int) {
    }

    override fun onPause() {
    }

    override fun setOnTouchListener(function: () -> Unit) {
        // Replaces any earlier touch listener on the map view.
        mapView.setOnTouchListener(MapTouchListener(function))
    }

    override fun setCenter(position: GeoPoint) {
        mapView.controller.setCenter(position.toOsmGeoPoint())
    }

    /**
     * Centers first and then zooms; the Float zoom is widened to Double for osmdroid.
     */
    override fun setCenterZoom(position: GeoPoint, zoom: Float) {
        mapView.controller.setCenter(position.toOsmGeoPoint())
        mapView.controller.setZoom(zoom.toDouble())
    }

    override fun setMyLocationEnabled(value: Boolean) {
        // true enables the overlay; false disables it.
        if (value) locationOverlay.enableMyLocation() else locationOverlay.disableMyLocation()
    }

    /**
     * Returns an empty polyline that is already on the map; its points come later through
     * setPoints.
     */
    override fun createPolyline(width: Int): Polyline {
        return OsmPolyline(mapView)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
    }

    /**
     * Uses the same cast and reversed order as pauseOverlays and calls onResume() on each overlay.
     */
    override fun resumeOverlays() {
        val overlayManager = mapView.overlayManager as DefaultOverlayManager
        overlayManager.overlaysReversed().forEach {
            it.onResume()
        }
    }
}
