/*
 * Offers a button and an image preview for capturing a signature. If the field is not read-only,
 * tapping either one makes this element the activity's signature listener and starts
 * SignatureActivity with the field name as title, using SIGNATURE_REQUEST_CODE. onSignatureReady
 * stores the returned file name and reloads the preview. The listener must be assigned before the
 * activity is started, because the activity holds it as a single property.
 */
package com.norreto.ui.elements

import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.norreto.R
import com.norreto.bl.SignatureReadyListener
import com.norreto.bo.Field
import com.norreto.ui.MainActivity
import com.norreto.ui.SignatureActivity
import com.norreto.util.getAlbumStorageDir

import java.io.File

class SignatureElement(val activity: MainActivity, root: ViewGroup, field: Field) :
    FieldElement<LinearLayout>(activity, root, R.layout.element_signature, field),
    SignatureReadyListener {

    companion object {
        const val SIGNATURE_REQUEST_CODE = 974
    }

    lateinit var button: Button
    lateinit var signature: ImageView

    override fun newInstance(field: Field) = SignatureElement(activity, root, field)

    override fun initViews() {
        button = view(R.id.btn_signature_button)
        signature = view(R.id.iv_signature)
        button.text = field.fieldName
        if (field.isReadonly)
            button.isEnabled = false
        refreshImage()
        if (!field.isReadonly) {
            val click: View.OnClickListener = View.OnClickListener {
                // Each tap replaces any earlier element as the activity's listener, so only the
                // last tapped element is registered.
                activity.signatureListener = this@SignatureElement
                val i = Intent(context, SignatureActivity::class.java)
                i.putExtra(SignatureActivity.SIGNATURE_TITLE, field.fieldName)
                activity.startActivityForResult(i, SIGNATURE_REQUEST_CODE)
            }
            button.setOnClickListener(click)
            signature.setOnClickListener(click)
        }
    }

    /**
     * Turns the value into a file. An absolute path is used as is, and a plain name such as
     * "sig.png" is looked up in the album directory. An empty value clears the preview.
     */
    private fun refreshImage() {
        val signatureLocator = field.value
        if (signatureLocator.isNotEmpty()) {
            // The value is either a file name in the album directory or an absolute path
            val signatureFile = File(signatureLocator).let {
                if (it.isAbsolute) it else File(getAlbumStorageDir(), signatureLocator)
            }
            // If the file is missing, the preview keeps whatever image it already had.
            if (signatureFile.exists()) {
                signature.setImageBitmap(BitmapFactory.decodeFile(signatureFile.absolutePath))
            }
        } else {
            signature.setImageDrawable(null)
        }
    }

    override fun onSignatureReady(filename: String) {
        // This stores the file name, which refreshImage and the preview resolve in the album
        // directory.
        field.value = filename
        refreshImage()
    }
}
