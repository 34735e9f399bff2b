/*
 * Stand-in for com.github.aakira:expandablelayout's ExpandableLinearLayout, which no registry
 * serves; written for this project from its callers. It shows or hides its rows at once, with no
 * animation.
 */
package com.github.aakira.expandablelayout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class ExpandableLinearLayout(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Starts collapsed: the rows show after the first toggle. */
    var isExpanded = false
        private set

    /** Applies the current state to the rows added so far. */
    fun initLayout() {
        visibility = if (isExpanded) View.VISIBLE else View.GONE
    }

    fun toggle() {
        isExpanded = !isExpanded
        initLayout()
    }

    /** Rows are shown or hidden through visibility, which a RecyclerView measures as usual. */
    @Suppress("UNUSED_PARAMETER")
    fun setInRecyclerView(inRecyclerView: Boolean) {
    }
}
