/*
 * A time-of-day field whose value is a string holding seconds since midnight. initViews binds the
 * views, optionally stamps the current time, shows a read-only overlay or a click handler, and
 * renders the value. The picker dialog writes the chosen time back in the same seconds encoding.
 */
package com.norreto.ui.elements

import android.app.TimePickerDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norreto.R
import com.norreto.bo.Field
import java.util.Calendar

class TimeElement(context: Context, root: ViewGroup, field: Field) :
        FieldElement<LinearLayout>(context, root, R.layout.element_time, field) {

    lateinit var title: TextView;
    lateinit var hour: TextView;
    lateinit var minute: TextView;
    lateinit var readonly: View;

    override fun newInstance(field: Field): TimeElement {
        return TimeElement(context, root, field);
    }

    override fun initViews() {
        title = view.invoke(R.id.tv_time_fieldname);
        hour = view.invoke(R.id.tv_time_hour);
        minute = view.invoke(R.id.tv_time_min);
        readonly = view.invoke(R.id.v_time_readonly);

        title.text = field.fieldName;
        // Overwrites any stored value every time the views are initialised. Seconds are ignored,
        // so 9:07:42 is stored as "32820".
        if (field.fillWithCurrentDateTime) {
            val calendar = Calendar.getInstance();
            val time = calendar[Calendar.HOUR_OF_DAY] * 3600 + calendar[Calendar.MINUTE] * 60
            field.value = time.toString();
        }
        readonly.visibility = if (field.isReadonly) View.VISIBLE else View.GONE;
        refreshViews();
        if (!field.isReadonly) {
            view.setOnClickListener {
                showTimePickerDialog();
            }
        }
    }

    /**
     * A value that is not an integer is replaced with the current time and saved back to the
     * field. This guarantees that the toInt calls in showTimePickerDialog can parse it.
     */
    private fun refreshViews() {
        // time is held in seconds since 0:00
        val time = field.value.toIntOrNull() ?: run {
            val calendar = Calendar.getInstance();
            val time = calendar[Calendar.HOUR_OF_DAY] * 3600 + calendar[Calendar.MINUTE] * 60
            field.value = time.toString();
            time
        }
        // Example: "45900" gives 45900/3600 = 12 hours and 45900%3600/60 = 45 minutes. The numbers
        // are not zero-padded.
        hour.text = (time / 3600).toString(); // hours
        minute.text = (time % 3600 / 60).toString();
    }

    private fun showTimePickerDialog() {
        // This relies on refreshViews having already stored a numeric value.
        val hour = field.value.toInt() / 3600;
        val min = field.value.toInt() % 3600 / 60;

        // The dialog uses a 24-hour clock. Choosing 14:30 stores "52200".
        val dialog = TimePickerDialog(context, TimePickerDialog.OnTimeSetListener {
            view, hourOfDay, minute ->
            field.value = (hourOfDay * 3600 + minute * 60).toString()
            refreshViews();
        }, hour, min, true)
        dialog.show();
    }
}
