package app.io

import android.content.ContentResolver
import androidx.documentfile.provider.DocumentFile
import java.io.FileNotFoundException
import java.io.InputStream

// Input source for a document file, opened through a content resolver.
class UriInputSource(val file: DocumentFile, val contentResolver: ContentResolver) : InputSource {

	/**
	 * The resolver can return null, which the !! turns into a NullPointerException rather than
	 * FileNotFoundException.
	 */
	@Throws(FileNotFoundException::class)
	override fun open(): InputStream = contentResolver.openInputStream(file.uri)!!

	override fun length() = file.length()
}
