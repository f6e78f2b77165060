package app.map.osmdroid

import app.ids.map.GeoPoint
import app.ids.map.Polyline

import k.b.g.e_2
import k.b.g.h.k_2

class OsmPolyline(private val mapView: e_2) : Polyline {
    val overlay = k_2(mapView)

    init {
        mapView.overlayManager.add(overlay)
    }

    override fun setPoint(index: Int, position: GeoPoint) {
        // Works on a copy that is passed whole to n(). index must lie within the current point
        // count, or the set throws IndexOutOfBoundsException.
        val points = ArrayList(overlay.d.a_4)
        points[index] = position.toOsmGeoPoint()
        overlay.n(points)
    }

    override fun clear() {
        // Clears the list in place, so the map must be redrawn.
        overlay.d.a_4.clear()
        mapView.invalidate()
    }

    override fun setColor(color: Int) {
        overlay.f.color = color
    }

    override fun setPoints(points: List<GeoPoint>) {
        overlay.n(points.map { it.toOsmGeoPoint() })
        mapView.invalidate()
    }

    override fun remove() {
        mapView.overlayManager.remove(overlay)
    }
}
