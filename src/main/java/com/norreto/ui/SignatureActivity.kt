/*
 * Lets the user draw a signature, saves it as a JPG and hands the file name back to the starting
 * activity. The title shown comes from the SIGNATURE_TITLE extra. The pad's signed and cleared
 * callbacks turn the save and clear buttons on and off. Save writes the bitmap through
 * saveBitmapToJPG, then finishes with RESULT_OK and the name under SIGNATURE_FILE_NAME; back
 * finishes with RESULT_CANCELED.
 */
package com.norreto.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.norreto.R
import com.norreto.util.saveBitmapToJPG
import com.github.gcacace.signaturepad.views.SignaturePad
import kotlinx.android.synthetic.main.activity_signature.*
import java.io.IOException

class SignatureActivity : AppCompatActivity(), SignaturePad.OnSignedListener {

    /**
     * Lazy, so the intent is read on first use in setupUI rather than while the activity is being
     * constructed; a missing extra gives an empty title.
     */
    private val title by lazy { intent.getStringExtra(SIGNATURE_TITLE) ?: "" }
    /**
     * Set by addJpgSignatureToGallery just before writing and read when the result intent is
     * built.
     */
    var fileName = ""
    companion object{
        const val SIGNATURE_FILE_NAME = "SIGNATURE_FILE_NAME"
        const val SIGNATURE_TITLE = "SIGNATURE_TITLE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signature)
        setupUI()
    }

    private fun setupUI() {

        tv_signature_title.text = title
        sp_signature_signature_pad.setOnSignedListener(this)

        btn_signature_clear.setOnClickListener {
            sp_signature_signature_pad.clear()
        }
        btn_signature_back.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        btn_signature_save.setOnClickListener {
            val signatureBitmap = sp_signature_signature_pad.signatureBitmap
            // Only a successful write returns the name and closes; on failure the activity stays
            // open with a toast.
            if (addJpgSignatureToGallery(signatureBitmap)) {
                setResult(Activity.RESULT_OK,Intent().putExtra(SIGNATURE_FILE_NAME,fileName))
                finish()
            } else {
                Toast.makeText(
                    this, "Unable to store the signature",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun addJpgSignatureToGallery(signature: Bitmap): Boolean {
        return try {
            // The name is Signature_ plus the current millisecond count plus .jpg, and it is
            // assigned before the write, so it changes even when saving throws.
            fileName = "Signature_" + System.currentTimeMillis()+".jpg"
                saveBitmapToJPG(signature, fileName, this)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }

    override fun onStartSigning() {

    }

    /**
     * After a clear, save and clear stay disabled until onSigned reports a new stroke.
     */
    override fun onClear() {
        btn_signature_save.isEnabled = false
        btn_signature_clear.isEnabled = false
    }

    override fun onSigned() {
        btn_signature_save.isEnabled = true
        btn_signature_clear.isEnabled = true
    }
}
