/*
 * An AppCompatTextView under its own name for the layout, adding no behaviour here.
 */
package crazydude.com.telemetry.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class TextViewOutline(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
