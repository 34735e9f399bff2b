/*
 * SubmitField is a form button that, when clicked, validates the fields in mElements and
 * serializes them into an XML-style string, then saves the form to the local database and starts
 * submission. The click handler rebuilds mContent and mName from the current field values. A save
 * button goes straight to onPreviewAccepted; any other button first opens a PreviewFragment, which
 * calls back into onPreviewAccepted through PreviewAcceptListener. onPreviewAccepted reads
 * mContent and mName, so it relies on a click having run first. The caller must fill mElements
 * before the button is clicked.
 */
package com.norreto.ui.elements

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Toast
import com.norreto.R
import com.norreto.bl.FormListener
import com.norreto.bl.FormManager
import com.norreto.bl.PreviewAcceptListener
import com.norreto.bl.UserManager
import com.norreto.bo.Field
import com.norreto.bo.Form
import com.norreto.bo.StepType
import com.norreto.bo.VisibilityType
import com.norreto.ui.MainActivity
import com.norreto.ui.fragment.PreviewFragment
import com.norreto.util.showAlertDialog
import com.dbflow5.config.FlowManager
import java.util.Calendar

/**
 * mFormState is the only var constructor value because onPreviewAccepted may raise it from 0 to 1,
 * and later saves reuse the raised value.
 */
class SubmitField(
    field: Field, private val mSchemaHeader: String, private val mSchemaName: String, private val mSchemaId: Int, private var mFormState: Int, private val mFormId: Int, private val mIsInstSubmit: Boolean,
    private val mIsSaveButton: Boolean, private val mCloseCallback: FormListener, private val mContext: Context
) : BaseElement(mContext, field), PreviewAcceptListener {

    lateinit var mButton: Button
    /**
     * Being lateinit, this field throws UninitializedPropertyAccessException if onPreviewAccepted
     * runs before any click has assigned it.
     */
    lateinit var mContent: String
    lateinit var mName: String
    /**
     * Every click walks these elements in list order; an empty list gives empty content and,
     * later, the unnamed title.
     */
    var mElements: ArrayList<BaseElement> = ArrayList()

    /**
     * initView must run first, since setFieldParams and setActions both use mButton.
     */
    init {
        initView()
        setFieldParams()
        setActions()
    }

    fun initView() {
        mButton = LayoutInflater.from(mContext).inflate(R.layout.element_submit, null, false) as Button
        mButton.text = field.fieldName
    }

    /**
     * Visibility is settled in two passes. Take visibility FIRST, step SECOND and currentStep 1:
     * the first pass shows the button, then the step pass hides it.
     */
    private fun setFieldParams() {
        // set visibility
        when (field.visibility) {
            // A currentStep of 0 or below counts as step one here.
            VisibilityType.FIRST -> if (field.currentStep <= 1) {
                mButton.visibility = View.VISIBLE
            } else {
                mButton.visibility = View.GONE
            }

            VisibilityType.SECOND -> if (field.currentStep == 2) {
                mButton.visibility = View.VISIBLE
            } else {
                mButton.visibility = View.GONE
            }

            VisibilityType.VISIBLE -> mButton.visibility = View.VISIBLE
            VisibilityType.HIDDEN -> mButton.visibility = View.GONE
            else -> {}
        }

        // set is editable
        if (field.isReadonly) {
            mButton.isEnabled = false
        }

        // process step type
        if (mButton.visibility == View.VISIBLE) {
            when (field.step) {
                StepType.FIRST -> if (field.currentStep == 2) {
                    mButton.visibility = View.GONE
                }

                StepType.SECOND -> if (field.currentStep <= 1) {
                    mButton.visibility = View.GONE
                }

                else -> {}
            }
        }
        // Stores the outcome on the field, which the required-field checks read to skip hidden
        // fields.
        field.currentlyVisible = mButton.visibility == View.VISIBLE
    }

    /**
     * Returns "" unless the item is autofilled, read-only and on this button's step (or on both
     * steps). DateTime and Date give epoch seconds. Time gives "HH:mm", as TimeField stores it.
     */
    private fun refreshDateTime(item: BaseElement): String {
        var dateTimeValue = ""
        if (item.field.autoFill && item.field.isReadonly && (item.field.step == field.step || item.field.step == StepType.BOTH)) {
            if (item is DateTimeField) {
                // Integer division drops the milliseconds, so 12345678 ms gives "12345".
                dateTimeValue = (Calendar.getInstance().timeInMillis / 1000).toString()
            } else if (item is DateField) {
                dateTimeValue = (Calendar.getInstance().timeInMillis / 1000).toString()
            } else if (item is TimeField) {
                val h = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
                val m = Calendar.getInstance()[Calendar.MINUTE]
                // Zero-padding gives a fixed width, for example hour 9 and minute 5 give "09:05".
                dateTimeValue = String.format("%02d:%02d", h, m)
            }
        }
        return dateTimeValue
    }

    private fun setActions() {
        // Both strings restart empty on each click, so clicking twice never duplicates fields in
        // the content.
        mButton.setOnClickListener {
            mContent = ""
            mName = ""

            // Each missing name is appended after a CRLF, and the whole list becomes the alert's
            // message.
            var missingRequiredFields = ""
            var isBusy = false

            // Only non-clone elements are added to this list, so the preview never receives clone
            // entries.
            val previewElements = ArrayList<BaseElement>()

            for (item in mElements) {
                // Each clone inside a CloneField becomes its own field element in the content.
                if (item is CloneField) {
                    for (i in item.mCloneElements.indices) {
                        // The !! operators throw NullPointerException if a clone entry or its
                        // field content is null.
                        val cloneElField = item.mCloneElements[i]!!
                        val curField = cloneElField.getFieldContent()!!

                        when (cloneElField) {
                            is DateTimeField -> cloneElField.timeHandler = null
                            is DateField -> cloneElField.timeHandler = null
                            is TimeField -> cloneElField.timeHandler = null
                        }

                        // A null value becomes "" so that the isEmpty check and htmlEncode below
                        // can use it.
                        if (curField.value == null)
                            curField.value = ""

                        // A required field that is currently hidden is not reported as missing.
                        if (curField.isRequired && curField.value.isEmpty() && curField.currentlyVisible) {
                            missingRequiredFields += "\r\n${curField.fieldName}"

                        }

                        if (curField.isBusy) {
                            isBusy = true
                        }

                        // Only the last clone gets isClonable set to true; with three clones, only
                        // index 2 is changed and the earlier ones keep their flag.
                        if (i == item.mCloneElements.size - 1)
                            curField.isClonable = true
                        var curValue = when (cloneElField) {
                            is DateTimeField, is DateField, is TimeField -> {
                                // A refreshed time replaces the stored value. When refreshDateTime
                                // returns "", the value the user entered is kept.
                                refreshDateTime(cloneElField).ifEmpty { curField.value }
                            }

                            else -> curField.value
                        }

                        // Writing the value back keeps the field object in step with what is
                        // serialized.
                        curField.value = curValue

                        // The name, default value and value pass through htmlEncode; flags are
                        // written as "1" or "0" and enums as their literal.
                        mContent +=
                            "<field field_id=\"${curField.id}\" name=\"${TextUtils.htmlEncode(curField.fieldName)}\" type=\"${curField.type.literal}\"" +
                                    " readonly=\"${if (curField.isReadonly) "1" else "0"}\" autofill=\"${if (curField.autoFill) "1" else "0"}\"" +
                                    " default_value=\"${TextUtils.htmlEncode(curField.defaultValue)}\" required=\"${if (curField.isRequired) "1" else "0"}\"" +
                                    " is_visible=\"${curField.visibility.literal}\" step=\"${curField.step.literal}\"" +
                                    " is_title=\"${if (curField.isTitle) "1" else "0"}\"" +
                                    " is_cloneable=\"${if (curField.isClonable) "1" else "0"}\"><value>${TextUtils.htmlEncode(curValue)}</value>"
                        // Suggestions are written only by the save button, so submitted content
                        // leaves them out.
                        if (mIsSaveButton && curField.suggests.values.isNotEmpty()) {
                            mContent += "<suggestions>"

                            for (suggest in curField.suggests.values) {
                                mContent += "<suggest>${TextUtils.htmlEncode(suggest)}</suggest>"
                            }

                            mContent += "</suggestions>"
                        }

                        mContent += "</field>"

                        // Title fields join their displayValue with ", ", so titles "A" and "B"
                        // give the name "A, B".
                        if (curField.isTitle) {
                            if (mName.isNotEmpty())
                                mName += ", "
                            mName += curField.displayValue
                        }
                    }
                } else {
                    val curField = item.getFieldContent()!!

                    if (curField.value == null)
                        curField.value = ""

                    if (curField.isRequired && curField.value.isEmpty() && curField.currentlyVisible)
                        missingRequiredFields += "\r\n${curField.fieldName}"

                    if (curField.isBusy)
                        isBusy = true

                    var curValue = when (item) {
                        is DateTimeField, is DateField, is TimeField -> {
                            refreshDateTime(item).ifEmpty { curField.value }
                        }

                        else -> curField.value
                    }

                    // In this branch the time handler is cleared after the value has been
                    // computed, and on every click whether or not validation passes.
                    when (item) {
                        is DateTimeField -> item.timeHandler = null
                        is DateField -> item.timeHandler = null
                        is TimeField -> item.timeHandler = null
                    }

                    curField.value = curValue

                    mContent +=
                        "<field field_id=\"${curField.id}\" name=\"${TextUtils.htmlEncode(curField.fieldName)}\" type=\"${curField.type.literal}\"" +
                                " readonly=\"${if (curField.isReadonly) "1" else "0"}\" autofill=\"${if (curField.autoFill) "1" else "0"}\"" +
                                " default_value=\"${TextUtils.htmlEncode(curField.defaultValue)}\" required=\"${if (curField.isRequired) "1" else "0"}\"" +
                                " is_visible=\"${curField.visibility.literal}\" step=\"${curField.step.literal}\"" +
                                " is_title=\"${if (curField.isTitle) "1" else "0"}\"" +
                                " is_cloneable=\"${if (curField.isClonable) "1" else "0"}\"><value>${TextUtils.htmlEncode(curValue)}</value>"
                    if (mIsSaveButton && !curField.suggests.values.isNullOrEmpty()) {
                        mContent += "<suggestions>"

                        for (suggest in curField.suggests.values) {
                            mContent += "<suggest>${TextUtils.htmlEncode(suggest)}</suggest>"
                        }

                        mContent += "</suggestions>"
                    }
                    mContent += "</field>"

                    if (curField.isTitle) {
                        if (mName.isNotEmpty())
                            mName += ", "
                        mName += curField.displayValue
                    }

                    // The same field object is put back on the element before the element is
                    // queued for preview.
                    item.field = curField
                    previewElements.add(item)
                }
            }

            // Busy fields block both save and submit, while missing required fields block only
            // submit. A save with empty required fields still goes ahead.
            if (isBusy || !mIsSaveButton && !missingRequiredFields.isEmpty()) {
                if (isBusy) {
                    // When both conditions hold, the busy message wins and the missing-field list
                    // is not shown.
                    Toast.makeText(mContext, mContext.getString(R.string.error_busy), Toast.LENGTH_SHORT).show()
                } else {
                    showAlertDialog(mContext, missingRequiredFields, mContext.getString(R.string.error_missing_fields))
                }
            } else {
                if (mIsSaveButton) {
                    onPreviewAccepted()
                } else {
                    // The element passes itself as the accept listener, so accepting the preview
                    // runs onPreviewAccepted with the mContent built on this click.
                    val previewFragment =
                        PreviewFragment.newInstance(this@SubmitField, mSchemaId, mSchemaName, previewElements)
                    // The cast throws ClassCastException unless mContext is a MainActivity.
                    previewFragment.show((mContext as MainActivity).supportFragmentManager, "dialog")
                }
            }
        }
    }

    /**
     * Returns null, so this button yields no copy when elements are duplicated.
     */
    override fun copyElement(): BaseElement? {
        return null
    }

    override fun getParentView(): Button {
        return mButton
    }

    override fun onPreviewAccepted() {
        val form = Form()
        // An mFormId of 0 leaves the new Form's id as it is; any other value saves under that
        // existing id.
        if (mFormId != 0) {
            form.id = mFormId
        }

        form.schema_id = mSchemaId
        form.creator_id = UserManager.id

        // The header must open the schema element, because only "</fields></schema>" is appended
        // to close it.
        form.content = mSchemaHeader + "<fields>" + mContent + "</fields></schema>"

        // The fallback is written back to mName, so later accepts reuse the unnamed title until
        // the next click.
        if (mName.isEmpty()) {
            mName = mContext.getString(R.string.unnamed)
        }
        form.name = mName

        // State table. Without mIsInstSubmit, save turns state 0 into 1 and keeps any other state,
        // while submit gives 2 when the state is 1 or less and 4 otherwise. With mIsInstSubmit,
        // save gives 1 and submit gives 4. For mFormState 3, save keeps 3 and submit gives 4.
        if (!mIsInstSubmit) {
            if (mIsSaveButton) {
                // The increment updates the field itself, so a second save on the same element
                // keeps state 1.
                if (mFormState == 0) {
                    mFormState++
                }

                form.state = mFormState
                showAlertDialog(mContext, mContext.getString(R.string.info_detail_save), mContext.getString(R.string.info_title_save))
            } else {
                if (mFormState <= 1) {
                    form.state = 2
                    showAlertDialog(mContext, mContext.getString(R.string.info_detail_new), mContext.getString(R.string.info_title_new))
                } else {
                    form.state = 4
                    showAlertDialog(mContext, mContext.getString(R.string.info_detail_submit), mContext.getString(R.string.info_title_submit))
                }
            }
        } else {
            if (mIsSaveButton) {
                form.state = 1
                showAlertDialog(mContext, mContext.getString(R.string.info_detail_save), mContext.getString(R.string.info_title_save))
            } else {
                form.state = 4
                showAlertDialog(mContext, mContext.getString(R.string.info_detail_submit), mContext.getString(R.string.info_title_submit))
            }
        }

        // The form is saved through DBFlow's model adapter for the Form table.
        val db = FlowManager.getDatabaseForTable(Form::class.java)
        FlowManager.getModelAdapter(Form::class.java).save(form, db)

        // The close callback runs first, then FormManager.submitForms is called with the same
        // context.
        mCloseCallback.onCancelled()
        FormManager.submitForms(mContext)
    }

}
