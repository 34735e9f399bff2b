/*
 * Shows a date-time held in a Field's value as Unix seconds and lets the user edit it through
 * Android date and time picker dialogs. initViews must run first, because it binds the lateinit
 * views and creates the Calendar that every other method reads or changes. The picker callbacks
 * change only that Calendar and redraw the text views. getFieldContent then writes the Calendar
 * back into the field as seconds.
 */
package com.norreto.ui.elements

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import com.norreto.R
import com.norreto.bo.Field
import java.util.Calendar
import java.util.Locale

class DateTimeElement(context: Context, root: ViewGroup, field: Field) :
    FieldElement<LinearLayout>(context, root, R.layout.element_datetime, field) {

    lateinit var dateparent: LinearLayout
    lateinit var timeparent: LinearLayout
    lateinit var year: TextView
    lateinit var month: TextView
    lateinit var day: TextView
    lateinit var hour: TextView
    lateinit var min: TextView
    lateinit var title: TextView
    lateinit var readonly: View
    lateinit var readonlyTime: View
    lateinit var calendar: Calendar

    override fun newInstance(field: Field): DateTimeElement {
        // The new element gets the field it is given.
        return DateTimeElement(context, root, field)
    }

    override fun initViews() {
        dateparent = view(R.id.ll_datetime_date)
        timeparent = view(R.id.ll_datetime_time)
        year = view(R.id.tv_datetime_year)
        month = view(R.id.tv_datetime_month)
        day = view(R.id.tv_datetime_day)
        hour = view(R.id.tv_datetime_hour)
        min = view(R.id.tv_datetime_min)
        title = view(R.id.tv_datetime_fieldname)
        readonly = view(R.id.iv_datetime_readonly)
        readonlyTime = view(R.id.iv_datetime_readonly_time)
        title.text = field.fieldName
        readonly.visibility = if (field.isReadonly) View.VISIBLE else View.GONE
        readonlyTime.visibility = if (field.isReadonly) View.VISIBLE else View.GONE
        calendar = Calendar.getInstance()
        // When this flag is set, any value already stored is replaced by the current time each
        // time initViews runs.
        if (field.fillWithCurrentDateTime) {
            // the field value holds the time in Unix seconds
            field.value = (calendar.getTimeInMillis() / 1000).toString()
        } else {
            // A value such as "90" becomes 90000 ms. An empty or non-numeric value leaves the
            // Calendar at the current time and leaves the field's text unchanged until
            // getFieldContent overwrites it.
            field.value.toLongOrNull()?.let { calendar.timeInMillis = it * 1000 }
        }
        refreshViews()
        // Read-only fields get no click listeners, so the pickers can never open for them.
        if (!field.isReadonly) {
            dateparent.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showDatePickerDialog()
                }
            })
            timeparent.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showTimePickerDialog()
                }
            })
        }
    }

    private fun refreshViews() {
        year.text = calendar.get(java.util.Calendar.YEAR).toString()
        // The month appears as its long name in the default locale, not as a number.
        month.text = calendar.getDisplayName(java.util.Calendar.MONTH, java.util.Calendar.LONG, Locale.getDefault())
        day.text = calendar.get(java.util.Calendar.DAY_OF_MONTH).toString()
        hour.text = calendar.get(java.util.Calendar.HOUR_OF_DAY).toString()
        // Minutes are not zero-padded, so 5 past the hour shows as "5".
        min.text = calendar.get(java.util.Calendar.MINUTE).toString()
    }

    private fun showDatePickerDialog() {
        val datePicker = DatePickerDialog(
            context,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker: DatePicker, y: Int, m: Int, d: Int) {
                    // The DatePicker month is zero-based like Calendar's, so it passes through
                    // unchanged. Hour, minute and seconds keep their earlier values.
                    calendar.set(y, m, d)
                    refreshViews()
                }
            },
            calendar.get(java.util.Calendar.YEAR),
            calendar.get(java.util.Calendar.MONTH),
            calendar.get(java.util.Calendar.DAY_OF_MONTH)
        )
        datePicker.show()
    }

    private fun showTimePickerDialog() {
        val timePicker = TimePickerDialog(
            context,
            object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(timePicker: TimePicker, h: Int, m: Int) {
                    calendar.set(java.util.Calendar.HOUR_OF_DAY, h)
                    calendar.set(java.util.Calendar.MINUTE, m)
                    refreshViews()
                }
            },
            calendar.get(java.util.Calendar.HOUR_OF_DAY),
            calendar.get(java.util.Calendar.MINUTE),
            true
        )
        timePicker.show()
    }

    override fun getFieldContent(): Field {
        // Integer division drops the milliseconds, so 1234567 ms is stored as "1234".
        field.value = (calendar.timeInMillis / 1000).toString()
        return field
    }
}
