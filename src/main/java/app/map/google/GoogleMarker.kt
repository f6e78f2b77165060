package app.map.google

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.RemoteException

import c.h.b.g_2

import com.google.android.gms.maps.model.RuntimeRemoteException

import d.b.a.b.g.g.d_2

import app.ids.map.GeoPoint
import app.ids.map.MapMarker

/**
 * Wraps the d_2 marker. Every call to its remote delegate rethrows RemoteException as the
 * unchecked RuntimeRemoteException, so callers need no checked-exception handling.
 */
class GoogleMarker(private val marker: d_2, private val context: Context) : MapMarker {
    override fun setIcon(id: Int, color: Int) {
        val vector = c.h.c.a.c(context, id)
        // Throws NullPointerException if no drawable is found for id.
        g_2.d0(vector!!, color)
        // A drawable draws nothing until its bounds are set, so bounds match the intrinsic size
        // the bitmap is created with.
        vector.setBounds(0, 0, vector.intrinsicWidth, vector.intrinsicHeight)
        // ARGB_8888 keeps the alpha channel, so transparent parts of the icon stay transparent.
        // createBitmap throws if either intrinsic dimension is zero or less.
        val bitmap = Bitmap.createBitmap(vector.intrinsicWidth, vector.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vector.draw(canvas)
        val descriptor = d.b.a.b.b.a.x(bitmap)
        try {
            marker.a.d0(descriptor.a)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun setPosition(value: GeoPoint) {
        val position = value.toLatLng()
        try {
            marker.a.Y(position)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun setRotation(value: Float) {
        try {
            marker.a.l(value)
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun remove() {
        try {
            marker.a.remove()
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
    }

    override fun getPosition(): GeoPoint {
        val first = try {
            marker.a.t()
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        val firstValue = first.d_5
        val second = try {
            marker.a.t()
        } catch (e: RemoteException) {
            throw RuntimeRemoteException(e)
        }
        return GeoPoint(firstValue, second.e)
    }
}
