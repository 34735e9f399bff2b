/*
 * Base for form elements bound to a Field. After Element sets up the lazily inflated view, this
 * init applies the default value, derives visibility from the field's step and visibility type,
 * records it on the field, and only then calls the subclass's initViews. Subclasses supply
 * newInstance for copies and may override getFieldContent to read the view back into the field.
 */
package com.norreto.ui.elements

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.norreto.bo.Field
import com.norreto.bo.StepType
import com.norreto.bo.VisibilityType

abstract class FieldElement<P : View>(
  context: Context,
  root: ViewGroup,
  layoutResId: Int,
  val field: Field
) : Element<P>(context, root, layoutResId) {

  init {
    // If autofill is on
    if(field.value.isEmpty() && field.autoFill && field.defaultValue.isNotEmpty()) {
      field.value = field.defaultValue
    }

    view.visibility = viewVisibility
    field.currentlyVisible = view.visibility == View.VISIBLE
    initViews()
  }

  open fun getFieldContent() = field

  /**
   * This method will return a copy of current element.
   */
  open fun copyElement(): FieldElement<P> {
    val copyData = field.copy()
    copyData.isClonable = false
    copyData.value = ""
    return newInstance(copyData)
  }

  abstract fun newInstance(field: Field): FieldElement<P>

  val viewVisibility: Int
    get() {
      // Example: step FIRST while currentStep is 2 gives GONE; HIDDEN is GONE on every step.
      if(
        (this.field.step == StepType.FIRST && this.field.currentStep != 1) ||
        (this.field.step == StepType.SECOND && this.field.currentStep != 2) ||
        (this.field.visibility == VisibilityType.FIRST && this.field.currentStep != 1) ||
        (this.field.visibility == VisibilityType.SECOND && this.field.currentStep != 2) ||
        this.field.visibility == VisibilityType.HIDDEN
      ) {
        return View.GONE
      } else {
        return View.VISIBLE
      }
    }
}
