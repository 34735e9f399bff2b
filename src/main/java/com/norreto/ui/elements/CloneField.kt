/*
 * Wraps one template element so the user can add and remove copies of it at runtime. The add
 * button asks the template for a copy, appends it to mCloneElements and its view to the clone
 * panel, and the remove button drops the newest copy from both. getStringRepresentation joins the
 * copies' representations in order.
 */
package com.norreto.ui.elements

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout

import com.norreto.R
import com.norreto.bl.FormManager

class CloneField(
        context: Context,
        private val mElement: BaseElement
) : BaseElement(context) {
    private lateinit var mParent: LinearLayout
    private lateinit var mCloneLayout: LinearLayout

    private lateinit var mAddButton: Button
    private lateinit var mRemoveButton: Button

    /**
     * Count of copies added and not yet removed; it is also the index just past the newest copy in
     * both the list and the panel.
     */
    private var mLastIndex: Int = 0
    val mCloneElements = mutableListOf<BaseElement?>()

    init {
        initView()
        setActions()
    }

    private fun initView() {
        mParent = inflater.inflate(
                R.layout.element_clone,
                null,
                false
        ) as LinearLayout

        mCloneLayout = mParent.findViewById(R.id.ll_clone_panel)

        mAddButton = mParent.findViewById(R.id.btn_clone_add)
        mRemoveButton = mParent.findViewById(R.id.btn_clone_remove)
    }

    private fun setActions() {
        mAddButton.setOnClickListener {
            val newElement = mElement.copyElement()
            mCloneElements.add(newElement)
            mCloneLayout.addView(newElement!!.getParentView())

            FormManager.setMarginBottom(newElement.getParentView())
            mLastIndex ++
        }

        mRemoveButton.setOnClickListener {
            // With no copies left, a click does nothing.
            if (mLastIndex > 0) {
                mLastIndex --

                mCloneElements.removeAt(mLastIndex)
                mCloneLayout.removeViewAt(mLastIndex)
            }
        }
    }

    override fun getParentView(): LinearLayout {
        return mParent
    }

    override fun getStringRepresentation(): String {
        return with(StringBuilder()) {
            mCloneElements.forEach {
                if (it != null) {
                    // Only the final copy gets its field marked clonable, and no separator goes
                    // between copies; with no copies the result is empty.
                    if (it == mCloneElements.last()) {
                        it.getFieldContent()?.isClonable = true
                    }

                    append(it.getStringRepresentation())
                }
            }
            toString()
        }
    }
}
