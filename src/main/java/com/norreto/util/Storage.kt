package com.norreto.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaScannerConnection
import android.os.Environment
import java.io.File

/**
 * The folder of the app's photos and signatures: Pictures/NorreTo on the shared storage.
 */
fun getAlbumStorageDir(): File =
    File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/NorreTo").apply { mkdirs() }

/**
 * Saves the bitmap on a white background as a JPG named fileName in the album folder.
 */
fun saveBitmapToJPG(bitmap: Bitmap, fileName: String, context: Context) {
    val jpg = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
    Canvas(jpg).apply {
        drawColor(Color.WHITE)
        drawBitmap(bitmap, 0f, 0f, null)
    }
    val file = File(getAlbumStorageDir(), fileName)
    file.outputStream().use { jpg.compress(Bitmap.CompressFormat.JPEG, 80, it) }
    scanMediaFile(file, context)
}

/**
 * Lets the media scanner add the file to the gallery.
 */
fun scanMediaFile(file: File, context: Context) {
    MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
}
