package app.ui.state

import c.p.t

/**
 * The enabled flag starts as true for every new instance.
 */
class PreferenceState : t() {
	var enabled = true
}
