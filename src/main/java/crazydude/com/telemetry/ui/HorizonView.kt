/*
 * A View under its own name for the layout, with no drawing or behaviour added here.
 */
package crazydude.com.telemetry.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View

class HorizonView(context: Context, attrs: AttributeSet?) : View(context, attrs)
