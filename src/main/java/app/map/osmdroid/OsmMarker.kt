/*
 * Shows a tinted drawable resource as an osmdroid marker, which is added to the map's overlays as
 * soon as it is constructed. The other methods change or read that one marker.
 */
package app.map.osmdroid

import android.content.Context

import androidx.core.graphics.drawable.DrawableCompat

import app.ids.map.GeoPoint
import app.ids.map.MapMarker

import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

class OsmMarker(id: Int, color: Int, position: GeoPoint, private val mapView: MapView, private val context: Context) :
    MapMarker {
    private val marker = Marker(mapView)

    init {
        // Resources.getDrawable throws Resources.NotFoundException for an unknown id.
        val vector = context.resources.getDrawable(id)
        DrawableCompat.setTint(vector, color)
        // A non-null drawable becomes the marker icon; otherwise the default icon is set instead.
        if (vector != null) {
            marker.icon = vector
        } else {
            marker.setDefaultIcon()
        }
        marker.position = position.toOsmGeoPoint()
        mapView.overlayManager.add(marker)
    }

    override fun setIcon(id: Int, color: Int) {
        val vector = context.resources.getDrawable(id)
        DrawableCompat.setTint(vector, color)
        if (vector != null) {
            marker.icon = vector
        } else {
            marker.setDefaultIcon()
        }
    }

    override fun setPosition(value: GeoPoint) {
        marker.position = value.toOsmGeoPoint()
    }

    override fun setRotation(value: Float) {
        // The angle is passed negated, so 90 becomes -90 on the osmdroid marker.
        marker.rotation = -value
    }

    override fun remove() {
        mapView.overlays.remove(marker)
    }

    override fun getPosition(): GeoPoint {
        // Returns a new app GeoPoint, so changing it does not move the marker.
        return GeoPoint(marker.position.latitude, marker.position.longitude)
    }
}
