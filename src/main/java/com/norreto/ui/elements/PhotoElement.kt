/*
 * Provides a photo input made of a button and an image view for a Field. When the field is not
 * read-only, a tap on either view picks a new timestamped file in the album directory and keeps
 * its path in currentPath. It then registers this element as the activity's photoListener and
 * starts the camera with a FileProvider URI for that file. When the activity later calls
 * onPhotoReady, the image is reloaded from currentPath and only the file name is stored in
 * field.value.
 */
package com.norreto.ui.elements

import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.FileProvider
import com.norreto.R
import com.norreto.bl.PhotoListener
import com.norreto.bo.Field
import com.norreto.ui.MainActivity
import com.norreto.util.getAlbumStorageDir
import java.io.File

class PhotoElement(val activity: MainActivity, root: ViewGroup, field: Field) : FieldElement<RelativeLayout>(
    activity, root, R.layout.element_photo, field), PhotoListener {

    lateinit var photo: Button
    lateinit var image: ImageView
    var currentPath = ""

    /**
     * The new instance gets the field it is given.
     */
    override fun newInstance(field: Field) = PhotoElement(activity, root, field)

    override fun initViews() {
        photo = view(R.id.btn_photo_button)
        image = view(R.id.iv_photo)
        photo.text = field.fieldName
        photo.isEnabled = !field.isReadonly

        // An empty string means no photo yet.
        currentPath = field.value
        refreshViews()

        if(!field.isReadonly) {
            val click = View.OnClickListener {
                // This local photo file shadows the photo button inside the listener.
                val photo = File(getAlbumStorageDir(), "Photo_${System.currentTimeMillis()}.jpg")
                currentPath = photo.absolutePath
                // Registering before the camera starts routes the result here; if another element
                // is tapped later, that element replaces this one as the listener.
                activity.photoListener = this
                val photoURI = FileProvider.getUriForFile(
                    context, context.packageName + ".provider",
                    photo
                )

                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.ACTION_IMAGE_CAPTURE, FileProvider.getUriForFile(
                        context,
                        context.packageName + ".provider",
                        photo
                    )
                )
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                activity.startActivityForResult(cameraIntent, PHOTO_REQUEST_CODE)
            }
            photo.setOnClickListener(click)
            image.setOnClickListener(click)
        }
    }

    private fun refreshViews() {
        if(currentPath.isNotEmpty()) {
            // currentPath holds the absolute path of the taken photo, or the stored file name in
            // the album directory
            val current = File(currentPath).let { if (it.isAbsolute) it else File(getAlbumStorageDir(), currentPath) }
            // If the file is missing, the image view keeps whatever it showed before.
            if (current.exists())
                image.setImageBitmap(BitmapFactory.decodeFile(current.absolutePath))
        }
    }

    override fun onPhotoReady() {
        refreshViews()
        // Only the file name is stored, as PhotoField does.
        field.value = File(currentPath).name
    }

    companion object {
        /**
         * This is the same value as PhotoField's request code.
         */
        const val PHOTO_REQUEST_CODE = 574
    }
}
