package app.io

import java.io.FileNotFoundException
import java.io.InputStream

// Source of an input stream and its length.
interface InputSource {

	// Opens and returns an input stream for the current source.
	@Throws(FileNotFoundException::class)
	fun open(): InputStream

	// Returns the length of the data.
	fun length(): Long
}
