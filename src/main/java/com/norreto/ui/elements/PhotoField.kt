/*
 * Provides a photo form element that inflates a layout holding a button and an image view. On
 * construction it applies visibility rules based on the field's visibility type and step, then
 * shows any stored photo from the album directory. Unless the button is disabled, a tap creates a
 * timestamped file name, registers this element with MainActivity as the photoListener, and starts
 * the camera with a FileProvider URI for that file. onPhotoReady, which the activity calls back,
 * uses actualFilePath to find the file. If the file exists, it scans and shows the file and stores
 * mImageName as the field value.
 */
package com.norreto.ui.elements

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.FileProvider
import com.norreto.R
import com.norreto.bl.PhotoListener
import com.norreto.bo.Field
import com.norreto.bo.StepType
import com.norreto.bo.VisibilityType
import com.norreto.ui.MainActivity
import com.norreto.util.getAlbumStorageDir
import com.norreto.util.scanMediaFile
import java.io.File

/***
 * Photo field
 */
@SuppressLint("ViewConstructor")
class PhotoField(field: Field, mActivity: Activity) :
    BaseElement(mActivity, field), PhotoListener {

    lateinit var mParent: RelativeLayout
    lateinit var mButton: Button
    lateinit var mImageView: ImageView
    /**
     * mImageName holds only the file name that is saved into the field, while actualFilePath holds
     * the absolute path that onPhotoReady reads.
     */
    private var mImageName = ""
    override fun getFieldContent(): Field = field
    var actualFilePath = ""


    init {
        initView()
        setFieldParams()
        initActions()
    }

    private fun initView() {
        mParent = LayoutInflater.from(context).inflate(R.layout.element_photo, null, false) as RelativeLayout
        mButton = mParent.findViewById(R.id.btn_photo_button)
        mImageView = mParent.findViewById(R.id.iv_photo)
    }

    private fun setFieldParams() {
        mButton.text = field.fieldName

        //Visibility
        when (field.visibility) {
            VisibilityType.VISIBLE -> mParent.visibility = View.VISIBLE
            VisibilityType.HIDDEN -> mParent.visibility = View.GONE
            VisibilityType.FIRST -> if (field.currentStep <= 1) mParent.visibility =
                View.VISIBLE
            else mParent.visibility = View.GONE
            VisibilityType.SECOND -> if (field.currentStep == 2) mParent.visibility =
                View.VISIBLE
            else mParent.visibility = View.GONE
            else -> {
            }
        }

        //Readonly
        if (field.isReadonly) mButton.isEnabled = false

        //Visible when
        if (mButton.visibility == View.VISIBLE) when (field.step) {
            StepType.FIRST -> if (field.currentStep == 2) mParent.visibility = View.GONE
            StepType.SECOND -> if (field.currentStep <= 1) mParent.visibility =
                View.GONE
            else -> {
            }
        }
        // This is computed after both the visibility pass and the step pass, so it records the
        // final state.
        field.currentlyVisible = mParent.visibility == View.VISIBLE

        //Value
        if (!field.value.isNullOrEmpty()) {
            // The stored value is a file name resolved against the album directory.
            val imgFile = File(getAlbumStorageDir(), field.value)
            if (imgFile.exists()) {
                val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
                mImageView.setImageBitmap(myBitmap)
            }
        }
    }

    private fun initActions() {
        val onClickListener = View.OnClickListener {
            // This gives a name such as Photo_<current millis>.jpg, which stays unique as long as
            // two taps fall in different milliseconds.
            mImageName = String.format("Photo_%d.jpg", System.currentTimeMillis())
            val photo = File(getAlbumStorageDir(), mImageName)
            actualFilePath = photo.absolutePath
            (context as MainActivity).photoListener = this@PhotoField

            val photoURI = FileProvider.getUriForFile(
                context,
                context.packageName + ".provider",
                photo
            )

            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            context.startActivityForResult(cameraIntent, PHOTO_REQUEST_CODE)
        }
        mButton.setOnClickListener(onClickListener)
        mImageView.setOnClickListener(onClickListener)
    }

    override fun copyElement(): BaseElement {
        val copyData = field.copy()
        copyData.isClonable = false
        copyData.value = ""
        // The copy is built from the same context, which must again be an Activity.
        return PhotoField(copyData,context as Activity)
    }

    override fun getParentView(): RelativeLayout = mParent

    override fun onPhotoReady() {
        val imgFile = File(actualFilePath)
        // If no file was written, for example because the camera was cancelled, the field value
        // and the image stay unchanged.
        if (imgFile.exists()) {
            scanMediaFile(imgFile, context as MainActivity)
            val myBitmap = BitmapFactory.decodeFile(imgFile.absolutePath)
            mImageView.setImageBitmap(myBitmap)
            field.value = mImageName
        }
    }

    companion object {
        /**
         * This matches PhotoElement's code, so both kinds of element share one result code.
         */
        const val PHOTO_REQUEST_CODE = 574
    }
}
