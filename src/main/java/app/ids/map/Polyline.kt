/*
 * A line handle: change one point or all of them, recolour, empty or detach it.
 */
package app.ids.map

interface Polyline {
    fun setPoint(index: Int, position: GeoPoint)
    fun clear()
    fun setColor(color: Int)
    fun setPoints(points: List<GeoPoint>)
    fun remove()
}
