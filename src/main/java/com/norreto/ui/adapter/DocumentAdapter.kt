/*
 * Shows one row per document group, each with a title and a collapsible section holding one child
 * row per document in that group. Tapping the group header rotates an arrow and toggles the
 * section, while tapping a child row hands its document to the listener. Holders are inflated from
 * the group layout, then titled and filled with children on each bind.
 */
package com.norreto.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.norreto.R
import com.norreto.bo.Document
import com.norreto.bo.DocumentGroup
import com.norreto.util.ExoTextView
import com.github.aakira.expandablelayout.ExpandableLinearLayout

class DocumentAdapter(context: Context, val listener: OnDocumentClickListener)
: BaseRVAdapter<DocumentGroup, DocumentAdapter.DocumentGroupHolder>(context) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentGroupHolder {
        val root = inflater.inflate(R.layout.list_item_document_group, parent,false)
        return DocumentGroupHolder(root)
    }

    override fun onBindViewHolder(holder: DocumentGroupHolder, data: DocumentGroup, position: Int) {
        // Each bind appends child views without removing any, so the holder is kept out of
        // recycling and never carries one group's children into another.
        holder.setIsRecyclable(false)
        holder.bind(data)
        inflateAndBindChildren(holder, data)
    }

    private fun inflateAndBindChildren(holder: DocumentGroupHolder, data: DocumentGroup) {
        for (doc in data.items) {
            val childView = inflater.inflate(R.layout.list_item_document, holder.expandable as ViewGroup, false)
            childView.setOnClickListener { listener.onOpenDocument(doc) }
            val title: ExoTextView = childView.findViewById(R.id.tv_listitem_document_name)
            title.text = doc.name
            holder.expandable.addView(childView)
        }
        // Called once every child of the group has been added.
        holder.expandable.initLayout()
    }

    inner class DocumentGroupHolder(root: View) : RecyclerView.ViewHolder(root) {
        val groupContainer: RelativeLayout = root.findViewById(R.id.document_group_container)
        val title: ExoTextView = root.findViewById(R.id.tv_listitem_group_name)
        val arrow: ImageView = root.findViewById(R.id.iv_listitem_group_arrow)
        val expandable: ExpandableLinearLayout = root.findViewById(R.id.expandable_layout)

        fun bind(group: DocumentGroup) {
            groupContainer.setOnClickListener {
                // The angle is picked from the state before toggling: an expanded section turns
                // the arrow back to 0 degrees, a collapsed one to 180, over 300 ms.
                arrow.animate().rotation(if (expandable.isExpanded) 0f else 180f)
                    .setDuration(300).start()
                expandable.toggle()
            }
            title.text = group.title
            expandable.setInRecyclerView(true)
        }
    }

    interface OnDocumentClickListener {
        fun onOpenDocument(doc: Document)
    }
}
