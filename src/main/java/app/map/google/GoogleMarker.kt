/*
 * Adapts a Google Maps Marker to the app's MapMarker interface, converting GeoPoint to LatLng and
 * back and rendering drawable resources into bitmap icons. Each method goes straight to the
 * wrapped marker, and no state is kept besides the marker and the context used to load drawables.
 */
package app.map.google

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.RemoteException

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.gms.maps.model.RuntimeRemoteException

import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker

import app.ids.map.GeoPoint
import app.ids.map.MapMarker

/**
 * Wraps the Google Maps marker. Every call to its remote delegate rethrows RemoteException as the
 * unchecked RuntimeRemoteException, so callers need no checked-exception handling.
 */
class GoogleMarker(private val marker: Marker, private val context: Context) : MapMarker {
    /**
     * Draws the resource, tinted with color, into an ARGB_8888 bitmap of the drawable's intrinsic
     * size and hands that bitmap to the marker as its icon. A null drawable throws
     * NullPointerException at the !!, and a drawable that reports no intrinsic size (-1) makes
     * createBitmap throw IllegalArgumentException.
     */
    override fun setIcon(id: Int, color: Int) {
        val vector = ContextCompat.getDrawable(context, id)
        DrawableCompat.setTint(vector!!, color)
        // Without bounds the drawable draws into an empty rectangle and the bitmap stays
        // transparent.
        vector.setBounds(0, 0, vector.intrinsicWidth, vector.intrinsicHeight)
        val bitmap = Bitmap.createBitmap(vector.intrinsicWidth, vector.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vector.draw(canvas)
        val descriptor = BitmapDescriptorFactory.fromBitmap(bitmap)
        try {
            marker.setIcon(descriptor)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun setPosition(value: GeoPoint) {
        val position = value.toLatLng()
        try {
            marker.position = position
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun setRotation(value: Float) {
        try {
            marker.rotation = value
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun remove() {
        try {
            marker.remove()
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    /**
     * Latitude comes from the first read of marker.position and longitude from the second, and
     * each read is wrapped on its own.
     */
    override fun getPosition(): GeoPoint {
        val first = try {
            marker.position
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        val firstValue = first.latitude
        val second = try {
            marker.position
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        return GeoPoint(firstValue, second.longitude)
    }
}
