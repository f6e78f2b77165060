/*
 * ViewModel holding one enabled flag that starts true across configuration changes.
 */
package app.ui.state

import androidx.lifecycle.ViewModel

class PreferenceState : ViewModel() {
	var enabled = true
}
