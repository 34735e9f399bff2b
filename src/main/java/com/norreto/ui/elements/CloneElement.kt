/*
 * Lets the user add and remove copies of one wrapped field element while the form is shown. The
 * add button asks the element for a copy, records it in cloneElements and appends its view to the
 * clone panel. The remove button drops the newest copy from both, so the list and the panel's
 * children stay in the same order.
 */
package com.norreto.ui.elements

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.norreto.R
import com.norreto.bl.FormManager

class CloneElement<C : View>(context: Context, root: ViewGroup, val element: FieldElement<C>) : Element<LinearLayout>(context, root, R.layout.element_clone) {


    lateinit var clone: LinearLayout
    lateinit var add: Button
    lateinit var remove: Button

    val cloneElements: ArrayList<FieldElement<C>> = ArrayList()

    override fun initViews() {
        clone = view(R.id.ll_clone_panel)
        add = view(R.id.btn_clone_add)
        remove = view(R.id.btn_clone_remove)

        add.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                var newElement = element.copyElement()
                cloneElements.add(newElement)
                FormManager.setMarginBottom(newElement.view)
                clone.addView(newElement.view)
            }

        })

        remove.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                // lastIndex is -1 when no copies exist, so pressing remove then does nothing.
                var i = cloneElements.lastIndex
                if(i != -1) {
                    cloneElements.removeAt(i)
                    clone.removeViewAt(i)
                }
            }

        })
    }
}
