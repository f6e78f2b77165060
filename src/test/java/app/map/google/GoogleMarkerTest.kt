/*
 * Drives GoogleMarker against a Marker whose calls land in a reflection proxy. The proxy records
 * each call as a string in calls and keeps the last position set. The expected list fixes both
 * which delegate calls GoogleMarker makes and their order; getPosition reads position back without
 * recording anything.
 */
package app.map.google

import android.graphics.Bitmap
import android.graphics.Color
import app.ids.map.GeoPoint
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzaj
import com.google.android.gms.internal.maps.zzk
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import crazydude.com.telemetry.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * Google Play services, the maps' host, is absent: the served Marker runs on a test double of its
 * remote delegate, and the descriptor factory on one that wraps the bitmap it is given.
 */
@RunWith(RobolectricTestRunner::class)
class GoogleMarkerTest {
    private val calls = mutableListOf<String>()
    private var position = LatLng(0.0, 0.0)

    /**
     * The lambda answers each interface method of T with its return type and its only argument.
     * args is null for methods without arguments and singleOrNull gives null for several, so both
     * cases arrive as null.
     */
    private inline fun <reified T> double(crossinline answer: (Class<*>, Any?) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            answer(method.returnType, args?.singleOrNull())
        } as T

    /**
     * The last branch takes every other call as remove and returns null, which a proxy accepts
     * only for methods that return void or an object.
     */
    private val delegate = double<zzaj> { returns, arg ->
        when {
            returns == LatLng::class.java -> position
            arg is LatLng -> { position = arg; calls += "position"; null }
            arg is Float -> { calls += "rotation($arg)"; null }
            arg is IObjectWrapper -> { calls += "icon(${ObjectWrapper.unwrap<Bitmap>(arg).width})"; null }
            else -> { calls += "remove"; null }
        }
    }

    @Test
    fun theMarkerIsDrivenThroughItsDelegate() {
        BitmapDescriptorFactory.zza(double<zzk> { _, bitmap -> ObjectWrapper.wrap(bitmap as Bitmap) })
        val context = RuntimeEnvironment.getApplication()
        val marker = GoogleMarker(Marker(delegate), context)
        marker.setIcon(R.drawable.ic_marker, Color.RED)
        marker.setPosition(GeoPoint(51.5, -0.1))
        marker.setRotation(45f)
        assertEquals(GeoPoint(51.5, -0.1), marker.getPosition())
        marker.remove()
        // The icon is expected at the drawable's intrinsic width.
        val width = context.getDrawable(R.drawable.ic_marker)!!.intrinsicWidth
        assertEquals(listOf("icon($width)", "position", "rotation(45.0)", "remove"), calls)
    }
}
