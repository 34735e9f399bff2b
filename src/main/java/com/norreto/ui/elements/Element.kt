package com.norreto.ui.elements

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class Element<P : View>(
  val context: Context,
  val root: ViewGroup,
  val layoutResId: Int
) {
  val view: P by lazy { LayoutInflater.from(context).inflate(layoutResId, root, false) as P }

  init {
    // Subclass properties like FieldElement.field are not set yet here, so FieldElement and
    // PreviewElement call initViews themselves.
    if(this !is FieldElement && this !is PreviewElement) {
      initViews()
    }
  }

  operator fun <V : View> P.invoke(id: Int) = findViewById<V>(id)
  abstract fun initViews()
}
