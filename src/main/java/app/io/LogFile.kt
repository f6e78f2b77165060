package app.io

import android.content.Context
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

// Text log stored in the app's files directory.
class LogFile(val context: Context) {

    // Reads the log as a string.
    @Throws(IOException::class)
    fun readLog(): String {
        // Lines are rejoined with CRLF whatever the file used, and the final line break is
        // dropped.
        return FileInputStream(File(context.filesDir, "log.txt")).bufferedReader().use {
            it.readLines().joinToString("\r\n")
        }
    }

    // Appends a timestamped message to the log.
    fun appendLine(message: String) {
        // Opened in append mode so earlier entries are kept.
        FileOutputStream(File(context.filesDir, "log.txt"), true).bufferedWriter().use { writer ->
            writer.write("[${DATE_FORMAT.format(Date())}] $message")
            writer.newLine()
        }
    }

    companion object {
        val DATE_FORMAT = SimpleDateFormat("yyyy.MM.dd HH:mm")
    }
}
