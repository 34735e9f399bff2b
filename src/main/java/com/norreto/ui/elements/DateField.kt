/*
 * Same date display as a standalone element that inflates its own layout, adding a Handler that
 * refreshes fields filled with the current time every five seconds and a copy method for cloning.
 * The constructor order matters: views must be found before setFieldParams fills them, and the
 * click listener and timer come last. The field value holds seconds since the epoch as a decimal
 * string.
 */
package com.norreto.ui.elements

import android.app.DatePickerDialog
import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.norreto.R
import com.norreto.bo.Field
import com.norreto.util.refresh

import java.util.Calendar
import java.util.Locale

class DateField(context: Context, field: Field)
    : BaseElement(context, field) {
    private lateinit var parent: LinearLayout
    private lateinit var yearText: TextView
    private lateinit var monthText: TextView
    private lateinit var dayText: TextView
    private lateinit var titleText: TextView
    private lateinit var readonlyImageView : View

    val calendar: Calendar = Calendar.getInstance()

    /**
     * Non-null only while the periodic refresh runs; setting it to null stops the loop at its next
     * run.
     */
    var timeHandler : Handler? = null

    init {
        initView()
        setFieldParams()
        setActions()
        startHandler()
    }

    private fun startHandler() {
        if (field.fillWithCurrentDateTime) {
            // Each run refreshes the calendar, stores the new seconds in the field, redraws and
            // reschedules itself 5000 ms later.
            val refresher = object: Runnable {
                override fun run() {
                    if (timeHandler != null) {
                        calendar.refresh()
                        field.value = (calendar.timeInMillis / 1000).toString()
                        refreshViews()
                        timeHandler?.postDelayed(this, 5000)
                    }
                }
            }

            // The no-argument Handler posts to the looper of the thread building this element, so
            // the first run is queued rather than inline.
            timeHandler = Handler()
            timeHandler?.post(refresher)
        }
    }

    private fun initView() {
        parent = inflater.inflate(
                R.layout.element_date,
                null,
                false
        ) as LinearLayout

        yearText = parent.findViewById(R.id.tv_date_year)
        monthText = parent.findViewById(R.id.tv_date_month)
        dayText = parent.findViewById(R.id.tv_date_day)
        titleText = parent.findViewById(R.id.tv_date_fieldname)
        readonlyImageView = parent.findViewById(R.id.v_date_readonly)
    }

    private fun setFieldParams() {
        titleText.text = field.fieldName

        parent.visibility = viewVisibility
        readonlyImageView.visibility = if (field.isReadonly) View.VISIBLE else View.GONE
        // Taken from the visibility just applied.
        field.currentlyVisible = parent.visibility == View.VISIBLE

        if (field.fillWithCurrentDateTime) {
            field.value = (calendar.timeInMillis / 1000).toString()
        } else {
            // an empty value (e.g. a fresh copy) keeps the current date
            field.value.toLongOrNull()?.let { calendar.timeInMillis = it * 1000 }
        }

        refreshViews()
    }

    private fun refreshViews() {
        yearText.text = calendar.get(Calendar.YEAR).toString()
        monthText.text = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
        dayText.text = calendar.get(Calendar.DAY_OF_MONTH).toString()
    }

    private fun setActions() {
        if (!field.isReadonly) {
            // Read-only fields get no listener, so only the timer, if running, changes their date.
            parent.setOnClickListener {
                showDatePickerDialog()
            }
        }
    }

    private fun showDatePickerDialog() {
        DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, y, m, d ->
            calendar[y, m] = d
            field.value = (calendar.timeInMillis / 1000).toString()
            refreshViews()
        }, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show()
    }

    override fun getParentView(): LinearLayout {
        return parent
    }

    override fun copyElement(): BaseElement =
            with(field) {
                val copyData = field.copy()
                // The copy keeps the field's other settings but is not clonable itself.
                copyData.isClonable = false
                copyData.value = ""
                DateField(context, copyData)
            }

    override fun getFieldContent(): Field {
        // Writes the calendar's seconds into this same Field before returning it, e.g. 5000 ms
        // becomes "5", so callers read the displayed date.
        return field.also {
            it.value = (calendar.timeInMillis / 1000).toString()
        }
    }
}
