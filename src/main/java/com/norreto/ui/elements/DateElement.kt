/*
 * Shows a field's stored date as separate year, month-name and day texts and lets the user change
 * it with a date picker unless the field is read-only. The field value holds the date as whole
 * seconds since the epoch in a decimal string, and the calendar is the working copy between value
 * and views.
 */
package com.norreto.ui.elements

import android.app.DatePickerDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.norreto.R
import com.norreto.bo.Field

import java.util.Calendar
import java.util.Locale

class DateElement(context: Context, root: ViewGroup, field: Field) : FieldElement<LinearLayout>(context, root, R.layout.element_date, field) {

    lateinit var year: TextView
    lateinit var month: TextView
    lateinit var day: TextView
    lateinit var title: TextView

    lateinit var readonly: View

    lateinit var calendar: Calendar


    /**
     * Builds a fresh element in the same root for another field.
     */
    override fun newInstance(field: Field): DateElement {
        return DateElement(context, root, field)
    }

    override fun initViews() {
        year = view(R.id.tv_date_year)
        month = view(R.id.tv_date_month)
        day = view(R.id.tv_date_day)
        title = view(R.id.tv_date_fieldname)
        readonly = view(R.id.v_date_readonly)

        calendar = Calendar.getInstance()
        title.text = field.fieldName

        // Fields filled with the current time get their value overwritten now; otherwise a value
        // such as "90" moves the calendar to 90000 ms, and a non-numeric value leaves the calendar
        // at the current time and the value unchanged.
        if (field.fillWithCurrentDateTime) {
            field.value = (calendar.timeInMillis / 1000).toString()
        } else {
            field.value.toLongOrNull()?.let { calendar.timeInMillis = it * 1000 }
        }

        readonly.visibility = if (field.isReadonly) View.VISIBLE else View.GONE
        refreshViews()

        if (!field.isReadonly) {
            view.setOnClickListener { _ ->
                showDatePickerDialog()
            }
        }
    }

    private fun refreshViews() {
        year.text = calendar.get(Calendar.YEAR).toString()
        month.text = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
        day.text = calendar.get(Calendar.DAY_OF_MONTH).toString()
    }

    /**
     * The picker opens on the shown date; its zero-based month matches Calendar.MONTH, and the
     * indexed set changes only year, month and day, keeping the time of day.
     */
    private fun showDatePickerDialog() = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, y, m, d ->
        calendar[y, m] = d
        refreshViews()
        field.value = (calendar.timeInMillis / 1000).toString()
    }, calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)).show()
}
