/*
 * Builds a signature row from the element_signature layout and shows a previously saved signature
 * image when the field's value names an existing file in the album storage directory. Tapping the
 * button or the image registers this element as MainActivity's signatureListener and starts
 * SignatureActivity for a result. onSignatureReady then stores the returned filename in the field
 * and shows the decoded image. The init block must inflate the views before the other setup steps
 * touch the lateinit fields.
 */
package com.norreto.ui.elements

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.norreto.R
import com.norreto.bl.SignatureReadyListener
import com.norreto.bo.Field
import com.norreto.ui.MainActivity
import com.norreto.ui.SignatureActivity
import com.norreto.util.getAlbumStorageDir
import java.io.File

class SignatureField(field: Field, mActivity: Activity) : BaseElement(mActivity, field), SignatureReadyListener {

    companion object {
        /**
         * Request code passed to startActivityForResult when SignatureActivity is launched.
         */
        const val SIGNATURE_REQUEST_CODE = 974
    }

    lateinit var mParent: RelativeLayout
    lateinit var mButton: Button
    lateinit var mImageView: ImageView

    /**
     * Order matters: setFieldParams and initActions read the lateinit views, so they would throw
     * if initView had not run first.
     */
    init {
        initView();
        setFieldParams();
        initActions();
    }

    private fun initView() {
        mParent = inflater.inflate(R.layout.element_signature, null, false) as RelativeLayout;
        mButton = mParent.findViewById<Button>(R.id.btn_signature_button);
        mImageView = mParent.findViewById<ImageView>(R.id.iv_signature);
    }

    private fun setFieldParams() {
        mButton.text = field.fieldName;
        mParent.visibility = viewVisibility;
        if (field.isReadonly) {
            mButton.isEnabled = false;
        }
        // Copies the visibility computed for the parent onto the field model.
        field.currentlyVisible = mParent.visibility == View.VISIBLE;
        if (field.value != null && !field.value.isEmpty()) {
            val file = File(getAlbumStorageDir(), field.value);
            // A missing file leaves the image view empty instead of decoding a path that does not
            // exist.
            if (file.exists()) {
                val bitmap = BitmapFactory.decodeFile(file.absolutePath);
                mImageView.setImageBitmap(bitmap);
            }
        }
    }

    private fun initActions() {
        // The context must be a MainActivity. Each tap overwrites signatureListener, so the
        // element tapped last receives the next signature.
        val onClickListener = View.OnClickListener { v ->
            val i = Intent(context, SignatureActivity::class.java);
            i.putExtra(SignatureActivity.SIGNATURE_TITLE, field.fieldName);
            (context as MainActivity).signatureListener = this;
            context.startActivityForResult(i, SIGNATURE_REQUEST_CODE);
        };
        mButton.setOnClickListener(onClickListener);
        mImageView.setOnClickListener(onClickListener);
    }

    /**
     * The copy starts with an empty value, so it shows no signature, and it is marked
     * non-clonable.
     */
    override fun copyElement(): BaseElement {
        val copyData = field.copy();
        copyData.isClonable = false;
        copyData.value = "";
        return SignatureField(copyData, context as Activity);
    }

    override fun getParentView(): RelativeLayout = mParent;

    /**
     * The file is decoded without checking that it exists, unlike in setFieldParams.
     */
    override fun onSignatureReady(filename: String) {
        field.value = filename;
        mImageView.setImageBitmap(BitmapFactory.decodeFile(File(getAlbumStorageDir(), filename).absolutePath));
    }
}
