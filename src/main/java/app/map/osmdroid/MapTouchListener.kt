package app.map.osmdroid

import android.view.MotionEvent
import android.view.View

/**
 * Calls the function on every touch and leaves the touch to the map.
 */
class MapTouchListener(private val function: () -> Unit) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        function()
        return false
    }
}
