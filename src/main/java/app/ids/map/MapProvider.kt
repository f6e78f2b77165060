/*
 * The map surface the screen drives: it adds markers and lines and returns handles to change them
 * later, moves the view, toggles the location overlay and takes the host's lifecycle, state and
 * memory calls.
 */
package app.ids.map

import android.os.Bundle

interface MapProvider {
    fun addPolyline(width: Float, color: Int, vararg points: GeoPoint): Polyline
    fun addMarker(id: Int, color: Int, position: GeoPoint): MapMarker
    fun createPolyline(width: Int): Polyline
    fun setCenter(position: GeoPoint)
    fun setCenterZoom(position: GeoPoint, zoom: Float)
    fun setMyLocationEnabled(value: Boolean)
    fun setOnTouchListener(function: () -> Unit)
    fun pauseOverlays()
    fun resumeOverlays()
    fun onLayout(first: Int, last: Int, vertical: Int, horizontal: Int)
    fun onSaveInstanceState(outState: Bundle)
    fun onRestoreInstanceState(savedInstanceState: Bundle)
    fun onResume()
    fun onPause()
    fun onLowMemory()
    fun onTrimMemory(level: Int)
    fun onDestroy()
}
