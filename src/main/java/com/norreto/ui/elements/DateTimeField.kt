/*
 * Shows a Field's date-time value as year, month name, day, hour and minute, with the value kept
 * in field.value as whole seconds since the epoch, written as a decimal string. The constructor
 * inflates the layout, applies title, visibility and readonly state, loads the value into a shared
 * Calendar, wires the picker dialogs and, if requested, starts a repeating refresh. The Calendar
 * is the working copy: pickers, the refresher and getFieldContent all write it back to
 * field.value, and refreshViews copies it into the text views.
 */
package com.norreto.ui.elements

import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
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

/**
 * Custom view
 */
class DateTimeField(context: Context, field: Field) : BaseElement(context, field) {

  /**
   * All lateinit views are assigned in initView, so reading any of them before initView runs
   * throws UninitializedPropertyAccessException.
   */
  lateinit var parent: LinearLayout
  lateinit var dateParent: LinearLayout
  lateinit var timeParent: LinearLayout
  lateinit var yearText: TextView
  lateinit var monthText: TextView
  lateinit var dayText: TextView
  lateinit var hourText: TextView
  lateinit var minText: TextView
  lateinit var titleText: TextView
  lateinit var readonlyImageView: View
  lateinit var readonlyTimeImageView: View
  /**
   * Holds the value in milliseconds and starts at the moment the element is created.
   */
  val calendar: Calendar = Calendar.getInstance()
  /**
   * Non-null only when fillWithCurrentDateTime is set; if it is set back to null, the next
   * scheduled run does nothing and does not post itself again, which ends the loop.
   */
  var timeHandler: Handler? = null

  /**
   * initView must run first because setFieldParams and setActions use its views, and
   * setFieldParams sets the calendar before the refresher's first run.
   */
  init {
    initView()
    setFieldParams()
    setActions()
    startHandler()
  }

  /**
   * This handler will refresh label with current devices time
   * only when value should be current time.
   * Refresh time is 5 seconds.
   */
  private fun startHandler() {
    if (field.fillWithCurrentDateTime) {
      val refresher = object : Runnable {
        override fun run() {
          // Each tick overwrites field.value, including a value just chosen in a picker, then
          // posts itself again after 5000 ms.
          timeHandler?.let {
            // update calendar
            calendar.refresh()
            // set field value
            field.value = (calendar.timeInMillis / 1000).toString()
            // update views
            refreshViews()
            // start it again after 5 seconds
            it.postDelayed(this, 5000)
          }
        }
      }

      // The no-argument Handler uses the Looper of the thread running the constructor, so each
      // refresh runs on that thread.
      val handler = Handler()
      handler.post(refresher)

      timeHandler = handler
    }
  }

  @SuppressLint("InflateParams")
  private fun initView() {
    // Inflated with a null root, so the layout is not attached here; getParentView hands it to the
    // caller.
    parent = inflater.inflate(R.layout.element_datetime, null, false) as LinearLayout
    dateParent = parent.findViewById(R.id.ll_datetime_date)
    timeParent = parent.findViewById(R.id.ll_datetime_time)
    yearText = parent.findViewById(R.id.tv_datetime_year)
    monthText = parent.findViewById(R.id.tv_datetime_month)
    dayText = parent.findViewById(R.id.tv_datetime_day)
    hourText = parent.findViewById(R.id.tv_datetime_hour)
    minText = parent.findViewById(R.id.tv_datetime_min)
    titleText = parent.findViewById(R.id.tv_datetime_fieldname)
    readonlyImageView = parent.findViewById(R.id.iv_datetime_readonly)
    readonlyTimeImageView = parent.findViewById(R.id.iv_datetime_readonly_time)
  }

  /**
   * This method set initial field values to view
   */
  private fun setFieldParams() {
    // set title
    titleText.text = field.fieldName
    // set visibility
    parent.visibility = viewVisibility
    // should be readonly?
    if (field.isReadonly) {
      readonlyImageView.visibility = View.VISIBLE
      readonlyTimeImageView.visibility = View.VISIBLE
    } else {
      readonlyImageView.visibility = View.GONE
      readonlyTimeImageView.visibility = View.GONE
    }
    // set visibility to it self
    field.currentlyVisible = (parent.visibility == View.VISIBLE)
    // read default date time value from source field or device
    if (field.fillWithCurrentDateTime) {
      // Milliseconds are cut to whole seconds, e.g. 90,500 ms is stored as "90".
      field.value = (calendar.timeInMillis / 1000).toString()
    } else {
      // Reverses the stored form: "90" becomes 90,000 ms, so sub-second parts are lost. A value
      // that is not a decimal long throws NumberFormatException here.
      calendar.timeInMillis = java.lang.Long.parseLong(field.value) * 1000
    }
    refreshViews()
  }

  /**
   * This method will update all time values
   */
  private fun refreshViews() {
    yearText.text = calendar.get(Calendar.YEAR).toString()
    // Month is shown as its full name in the device locale; hour uses 0–23 and minute has no zero
    // padding, so 9:05 appears as "9" and "5".
    monthText.text = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
    dayText.text = calendar.get(Calendar.DAY_OF_MONTH).toString()
    hourText.text = calendar.get(Calendar.HOUR_OF_DAY).toString()
    minText.text = calendar.get(Calendar.MINUTE).toString()
  }

  /**
   * Set actions for changing time and date
   */
  private fun setActions() {
    // Readonly fields get no click listeners, so neither picker can be opened.
    if(!field.isReadonly) {
      dateParent.setOnClickListener { showDatePickerDialog() }
      timeParent.setOnClickListener { showTimePickerDialog() }
    }
  }

  private fun showDatePickerDialog() {
    // The dialog opens on the calendar's current date; Calendar.MONTH is zero-based, as the dialog
    // expects.
    DatePickerDialog(
      context,
      DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
        calendar.set(year, monthOfYear, dayOfMonth)
        // set(year, month, day) leaves hour, minute and second unchanged.
        field.value = (calendar.timeInMillis / 1000).toString()
        refreshViews()
      },
      calendar.get(Calendar.YEAR),
      calendar.get(Calendar.MONTH),
      calendar.get(Calendar.DAY_OF_MONTH)
    ).show()
  }

  private fun showTimePickerDialog() {
    // The true argument selects a 24-hour picker.
    TimePickerDialog(
      context,
      TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        // Seconds and milliseconds are left as they were; the division by 1000 drops the
        // milliseconds.
        calendar.set(Calendar.MINUTE, minute)
        field.value = (calendar.timeInMillis / 1000).toString()
        refreshViews()
      },
      calendar.get(Calendar.HOUR_OF_DAY),
      calendar.get(Calendar.MINUTE),
      true
    ).show()
  }

  override fun getParentView(): LinearLayout {
    return parent
  }

  /**
   * This method will return a copy of current element.
   */
  override fun copyElement(): BaseElement {
    // add a new one
    val copyData = field.copy()
    copyData.isClonable = false
    // The copy is not clonable and starts with an empty value.
    copyData.value = ""
    return DateTimeField(context, copyData)
  }

  override fun getFieldContent(): Field {
    // Syncs field.value from the calendar before the field is handed out.
    field.value = (calendar.timeInMillis / 1000).toString()
    return field
  }

}
