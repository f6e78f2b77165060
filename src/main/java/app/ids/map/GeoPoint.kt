package app.ids.map

import com.google.android.gms.maps.model.LatLng

/**
 * A position in degrees, handed to either map as its own point type.
 */
data class GeoPoint(val latitude: Double, val longitude: Double) {
    fun toLatLng() = LatLng(latitude, longitude)

    fun toOsmGeoPoint() = org.osmdroid.util.GeoPoint(latitude, longitude)
}
