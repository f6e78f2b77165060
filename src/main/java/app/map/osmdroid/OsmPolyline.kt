package app.map.osmdroid

import app.ids.map.GeoPoint
import app.ids.map.Polyline

import org.osmdroid.views.MapView

class OsmPolyline(private val mapView: MapView) : Polyline {
    val overlay = org.osmdroid.views.overlay.Polyline(mapView)

    init {
        mapView.overlayManager.add(overlay)
    }

    override fun setPoint(index: Int, position: GeoPoint) {
        // Works on a copy that is passed whole to setPoints(). index must lie within the current point
        // count, or the set throws IndexOutOfBoundsException.
        val points = ArrayList(overlay.actualPoints)
        points[index] = position.toOsmGeoPoint()
        overlay.setPoints(points)
    }

    override fun clear() {
        // Clears the list in place, so the map must be redrawn.
        overlay.actualPoints.clear()
        mapView.invalidate()
    }

    override fun setColor(color: Int) {
        overlay.outlinePaint.color = color
    }

    override fun setPoints(points: List<GeoPoint>) {
        overlay.setPoints(points.map { it.toOsmGeoPoint() })
        mapView.invalidate()
    }

    override fun remove() {
        mapView.overlayManager.remove(overlay)
    }
}
