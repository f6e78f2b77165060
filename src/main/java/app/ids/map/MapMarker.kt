/*
 * A marker handle from MapProvider.addMarker, which is moved, turned, re-iconed and removed
 * through it.
 */
package app.ids.map

interface MapMarker {
    fun setIcon(id: Int, color: Int)
    fun setPosition(value: GeoPoint)
    fun setRotation(value: Float)
    fun remove()
    fun getPosition(): GeoPoint
}
