package com.norreto.util

import android.content.SharedPreferences
import java.io.File
import java.io.InputStream
import java.util.Calendar

fun SharedPreferences.transaction(action: (SharedPreferences.Editor) -> SharedPreferences.Editor) {
    action(edit()).apply()
}

fun SharedPreferences.Editor.put(vararg pairs: Pair<String, String>): SharedPreferences.Editor {
    pairs.forEach { (key, value) -> putString(key, value) }
    return this
}

fun SharedPreferences.Editor.remove(vararg keys: String): SharedPreferences.Editor {
    keys.forEach { remove(it) }
    return this
}

/**
 * Sets the calendar to the current time.
 */
fun Calendar.refresh() {
    timeInMillis = System.currentTimeMillis()
}

/**
 * Writes the whole stream into this file and closes the stream.
 */
fun File.copyInputStream(input: InputStream) {
    input.use { source -> outputStream().use { source.copyTo(it) } }
}
