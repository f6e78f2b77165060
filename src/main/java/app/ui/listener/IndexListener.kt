package app.ui.listener

// Listener for an index selected event.
interface IndexListener {
	// Called with the selected index.
	fun onIndexSelected(index: Int)
}
