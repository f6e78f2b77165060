/*
 * Supplies a file's stream and byte length; open throws FileNotFoundException when the file can't
 * be opened.
 */
package app.io

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.InputStream

// Input source for a system file.
class FileInputSource(val file: File) : InputSource {

	@Throws(FileNotFoundException::class)
	override fun open(): InputStream = FileInputStream(file)

	override fun length() = file.length()
}
