package com.norreto.ui.elements

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.norreto.bo.Field
import com.norreto.bo.StepType
import com.norreto.bo.VisibilityType

//
// Base functionality of all elements
//
abstract class BaseElement {

    /**
     * Leaves field unset. The lateinit field must be assigned before viewVisibility,
     * getFieldContent or getStringRepresentation read it.
     */
    constructor(context: Context) {
        this.context = context
    }

    constructor(context: Context, field: Field) : this(context) {
        this.field = field
    }

    //
    // Returns the inflated view of the specific field
    //
    abstract fun getParentView(): View

    //
    // Returns a new, identical element that is fresh
    //
    open fun copyElement(): BaseElement? {
        // Null means the element cannot be copied unless a subclass overrides this.
        return null
    }

    //
    // Returns the associated field, with the content from the form
    //
    open fun getFieldContent(): Field? {
        return field;
    }

    //
    // Returns the appropriate field visibility,
    // Based on the results from multi-step
    //
    val viewVisibility: Int
        get() {

            //
            // Check if there is a step check requirement set
            // and parse the results
            //
            if (this.field.step === StepType.FIRST && this.field.currentStep != 1)
                // Step rules are checked before the hidden flag. A field tied to one step is gone
                // on any other step even if marked visible, e.g. step FIRST with currentStep 2
                // gives GONE.
                return View.GONE
            if (this.field.step === StepType.SECOND && this.field.currentStep != 2)
                return View.GONE
            if (this.field.visibility === VisibilityType.FIRST && this.field.currentStep != 1)
                return View.GONE
            if (this.field.visibility === VisibilityType.SECOND && this.field.currentStep != 2)
                return View.GONE

            //
            // Return the visibility type of the field, base on
            // the results of the Hidden/Visible selection
            //
            return if (this.field.visibility === VisibilityType.HIDDEN) View.GONE else View.VISIBLE
        }

    //
    // Returns the XML representation of the bound field
    //
    open fun getStringRepresentation(): String {

        //
        // Get the content of the current field
        //
        val field: Field? = getFieldContent()
        var xml: StringBuilder
        // A null content yields an empty string rather than a field element.
        if (field != null) {


            //
            // Start creating the xml string
            //
            xml = StringBuilder("<field field_id=\"" + field.id + "\" ")
            // User text goes through htmlEncode so quotes and angle brackets cannot break the
            // attribute or element. Ids and literals are written as they are.
            xml.append("name=\"" + TextUtils.htmlEncode(field.fieldName) + "\" ")
            xml.append("type=\"" + field.type.literal + "\" ")
            // Booleans are written as 1 or 0.
            xml.append("readonly=\"" + (if (field.isReadonly) "1" else "0") + "\" ")
            xml.append("autofill=\"" + (if (field.autoFill) "1" else "0") + "\" ")
            xml.append("default_value=\"" + TextUtils.htmlEncode(field.defaultValue) + "\" ")
            xml.append("required=\"" + (if (field.isRequired) "1" else "0") + "\" ")
            xml.append("is_visible=\"" + field.visibility.literal + "\" ")
            xml.append("step=\"" + field.step.literal + "\" ")
            xml.append("is_title=\"" + (if (field.isTitle) "1" else "0") + "\" ")
            xml.append("is_cloneable=\"" + (if (field.isClonable) "1" else "0") + "\"")
            xml.append("><value>" + TextUtils.htmlEncode(field.value) + "</value>")

            //
            // Add the available suggestions
            //
            xml.append("<suggestions>")
            for (value in field.suggests.values) {
                xml.append("<suggest>" + TextUtils.htmlEncode(value) + "</suggest>")
            }
            xml.append("</suggestions>")

            //
            // Close the field
            //
            xml.append("</field>")
            return xml.toString()
        }
        return ""
    }

    lateinit var field: Field
    val context: Context
    val inflater: LayoutInflater get() = LayoutInflater.from(context)

}
