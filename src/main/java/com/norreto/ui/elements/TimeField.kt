/*
 * Builds a form element that shows a field's time as separate hour and minute texts and keeps the
 * field's "HH:mm" value in step with them. Construction inflates the layout, applies the field's
 * settings, opens a 24-hour picker on click unless the field is readonly, and, for fields filled
 * with the current time, starts a handler loop that refreshes the value every five seconds. The
 * hour and minute properties are the shared state: the initial setup, the picker and the refresher
 * each set them, write field.value, then call refreshViews.
 */
package com.norreto.ui.elements

import android.app.TimePickerDialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import com.norreto.R
import com.norreto.bo.Field
import java.util.Calendar
import java.util.concurrent.TimeUnit

class TimeField(context: Context, field: Field) : BaseElement(context, field) {

    lateinit var parent: LinearLayout
    lateinit var hourText: TextView
    lateinit var minText: TextView
    lateinit var titleText: TextView
    var hour: Int = 0
    var minute: Int = 0
    lateinit var readonlyImageView: View
    /**
     * While this is null the refresher does nothing and stops reposting itself, since its work
     * runs only inside timeHandler?.let.
     */
    var timeHandler: Handler? = null

    /**
     * initView must run first, because the later steps read the lateinit views it assigns.
     */
    init {
        initView()
        setFieldParams()
        setActions()
        startHandler()
    }

    private fun startHandler() {
        if (field.fillWithCurrentDateTime) {
            // Refreshes the shown time every five seconds while the handler is set
            val refresher = object : Runnable {
                override fun run() {
                    timeHandler?.let {
                        val c = Calendar.getInstance()
                        hour = c.get(Calendar.HOUR_OF_DAY)
                        minute = c.get(Calendar.MINUTE)
                        field.value = String.format("%02d:%02d", hour, minute)
                        refreshViews()
                        // Reposting itself keeps the loop going as long as timeHandler is set.
                        it.postDelayed(this, TimeUnit.SECONDS.toMillis(5))
                    }
                }
            }

            timeHandler = Handler().apply {
                post(refresher)
            }
        }
    }

    private fun initView() {
        parent = inflater.inflate(R.layout.element_time, null, false) as LinearLayout
        hourText = parent.findViewById(R.id.tv_time_hour)
        minText = parent.findViewById(R.id.tv_time_min)
        titleText = parent.findViewById(R.id.tv_time_fieldname)
        readonlyImageView = parent.findViewById(R.id.v_time_readonly)
    }

    private fun setFieldParams() {
        titleText.text = field.fieldName
        parent.visibility = viewVisibility
        if (field.isReadonly) {
            readonlyImageView.visibility = View.VISIBLE
        } else {
            readonlyImageView.visibility = View.GONE
        }
        // Recorded after the visibility is applied, so it matches what the layout shows.
        field.currentlyVisible = parent.visibility == View.VISIBLE

        if (field.fillWithCurrentDateTime) {
            val c = Calendar.getInstance()
            hour = c.get(Calendar.HOUR_OF_DAY)
            minute = c.get(Calendar.MINUTE)
            field.value = String.format("%02d:%02d", hour, minute)
        } else {
            // Expects a value such as "07:30", which gives hour 7 and minute 30.
            val parts = field.value.split(":")
            hour = parts[0].toInt()
            minute = parts[1].toInt()
        }

        refreshViews()
    }

    private fun refreshViews() {
        // No zero padding here, so 07:05 is shown as "7" and "5" while field.value stays "07:05".
        hourText.text = hour.toString()
        minText.text = minute.toString()
    }

    private fun setActions() {
        if (!field.isReadonly) {
            parent.setOnClickListener { showTimePickerDialog() }
        }
    }

    private fun showTimePickerDialog() {
        val timePickerDialog =
            TimePickerDialog(context, TimePickerDialog.OnTimeSetListener { timePicker, h, m ->
                hour = h
                minute = m
                field.value = String.format("%02d:%02d", hour, minute)
                refreshViews()
            }, hour, minute, true)

        timePickerDialog.show()
    }

    override fun copyElement(): BaseElement {
        val copyData = field.copy()
        // The copy is marked not clonable and starts with an empty value.
        copyData.isClonable = false
        copyData.value = ""
        return TimeField(context, copyData)
    }

    override fun getFieldContent(): Field {
        // The value is rewritten from hour and minute before the same field instance is returned.
        field.value = String.format("%02d:%02d", hour, minute)
        return field
    }

    override fun getParentView(): LinearLayout {
        return parent
    }
}
