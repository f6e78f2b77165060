package app.map.osmdroid

import android.content.Context

import c.h.b.g_2

import app.ids.map.GeoPoint
import app.ids.map.MapMarker

import k.b.g.e_2

class OsmMarker(id: Int, color: Int, position: GeoPoint, private val mapView: e_2, private val context: Context) :
    MapMarker {
    private val marker = k.b.g.h.e_2(mapView)

    init {
        // getDrawable throws Resources.NotFoundException for an unknown id.
        val vector = context.resources.getDrawable(id)
        g_2.d0(vector, color)
        // A non-null drawable becomes the marker icon; otherwise n() is called instead.
        if (vector != null) {
            marker.d = vector
        } else {
            marker.n()
        }
        marker.o(position.toOsmGeoPoint())
        mapView.overlayManager.add(marker)
    }

    override fun setIcon(id: Int, color: Int) {
        val vector = context.resources.getDrawable(id)
        g_2.d0(vector, color)
        if (vector != null) {
            marker.d = vector
        } else {
            marker.n()
        }
    }

    override fun setPosition(value: GeoPoint) {
        marker.o(value.toOsmGeoPoint())
    }

    override fun setRotation(value: Float) {
        // Stores the negated value; 90 becomes -90.
        marker.f = -value
    }

    override fun remove() {
        mapView.overlays.remove(marker)
    }

    override fun getPosition(): GeoPoint {
        return GeoPoint(marker.e.e, marker.e.d)
    }
}
