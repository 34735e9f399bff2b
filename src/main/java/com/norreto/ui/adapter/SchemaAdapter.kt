/*
 * Lists schemas as rows with a name and an opened count, hiding the count for schemas never
 * opened. Tapping a row passes its schema to the listener.
 */
package com.norreto.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norreto.R
import com.norreto.bo.Schema

class SchemaAdapter(context: Context, val listener: SchemaOnClickListener)
    : BaseRVAdapter<Schema, SchemaAdapter.SchemaViewHolder>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SchemaViewHolder {
        val itemView = inflater.inflate(R.layout.list_item_schema, parent, false)
        return SchemaViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SchemaViewHolder, data: Schema, position: Int) {
        holder.name.text = data.name
        // A count of 0 gives GONE, so the hidden view takes no space in the row; any other value
        // makes it visible.
        holder.openCount.visibility =
            // Hide the opened count textview if the schema was never opened
            if (data.mOpenedCount == 0) View.GONE
            else View.VISIBLE
        // The text is only written for positive counts, so a count of 3 shows "3".
        if(data.mOpenedCount > 0){ // Display opened count
            holder.openCount.text = data.mOpenedCount.toString() }
        holder.itemView.setOnClickListener { listener.onSchemaClick(data) }
    }

    inner class SchemaViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val name: TextView = root.findViewById(R.id.tv_listitem_schema_name)
        val openCount: TextView = root.findViewById(R.id.tv_listitem_schema_opened_count)
    }

    interface SchemaOnClickListener {
        fun onSchemaClick(schema: Schema)
    }
}
