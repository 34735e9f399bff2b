package com.norreto.bo

import com.google.gson.annotations.SerializedName
import java.util.Calendar

class Field(
        val id: Int, val fieldName: String, val type: FieldType, val isReadonly: Boolean,
        val autoFill: Boolean, val defaultValue: String, val isRequired: Boolean, val visibility: VisibilityType,
        val step: StepType, val isTitle: Boolean, var isClonable: Boolean, var value: String = "",
        val suggests: AutoSuggestValue = AutoSuggestValue()
) {

    /**
     * Current Step for currently viewing Form Step.
     */
    var currentStep = 0

    /**
     * Whether this field is currently visible or not.
     */
    var currentlyVisible = false

    /**
     * This acts as a marker when this field is being operated on.
     */
    var isBusy = false

    val displayValue: String get() {
        return if (type != FieldType.DATE && type != FieldType.DATETIME) {
            value
        } else {
            val cal = Calendar.getInstance()
            // The value holds seconds since the epoch, but Calendar needs milliseconds, so 1700
            // seconds become 1,700,000 ms. The device's default time zone applies.
            cal.timeInMillis = value.toLong() * 1000L
            when (type) {
                FieldType.DATE -> {
                    // Calendar months start at 0, hence the +1. Parts are not zero padded, so the
                    // third month prints as "3".
                    cal.get(Calendar.YEAR).toString() + "-" + (cal.get(Calendar.MONTH) + 1) + "-" +
                            cal.get(Calendar.DAY_OF_MONTH)
                }
                FieldType.DATETIME -> {
                    cal.get(Calendar.YEAR).toString() + "-" + (cal.get(Calendar.MONTH) + 1) + "-" +
                            cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR_OF_DAY) +
                            ":" + cal.get(Calendar.MINUTE)

                }
                else -> {
                    value
                }
            }
        }
    }

    /**
     * Either this field has no value, or auto fill is enabled
     * on a readonly field in the current step
     */
    val fillWithCurrentDateTime: Boolean get() {
        // An empty value always qualifies. Otherwise autoFill, isReadonly and the current step
        // must all hold.
        return value.isEmpty() || (autoFill && isReadonly && isCurrentStep())
    }

    /**
     * A separate Field with the same attributes, value and current step, for a cloned element.
     */
    fun copy() = Field(id, fieldName, type, isReadonly, autoFill, defaultValue, isRequired, visibility, step, isTitle,
            isClonable, value, suggests).also { it.currentStep = currentStep }

    fun isCurrentStep(): Boolean {
        // A BOTH field counts as current for every step, whatever currentStep is.
        return currentStep == this.step.step || this.step == StepType.BOTH
    }

    class AutoSuggestValue {
        /**
         * The AutoCompleted suggested values
         */
        @SerializedName("suggest")
        var values: List<String> = emptyList()
    }
}
