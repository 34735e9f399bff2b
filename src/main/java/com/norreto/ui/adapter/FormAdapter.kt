/*
 * Lists forms as single text rows showing each form's name, and tapping a row passes that form to
 * the listener. Holders are inflated from the form row layout and keep the name view.
 */
package com.norreto.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norreto.R
import com.norreto.bo.Form

class FormAdapter(context: Context, val listener: OnFormClickListener) : BaseRVAdapter<Form, FormAdapter.FormHolder>(context) {
    override fun onBindViewHolder(holder: FormHolder, data: Form, position: Int) {
        // Set again on every bind so a reused row always reports the form it currently shows.
        holder.itemView.setOnClickListener { listener.onFormClick(data) }
        holder.name.text = data.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormHolder {
        val itemView = inflater.inflate(R.layout.list_item_form, parent, false)
        return FormHolder(itemView)
    }

    inner class FormHolder(view : View) : RecyclerView.ViewHolder(view)  {
        val name: TextView = view.findViewById(R.id.tv_listitem_form_name)

    }

    interface OnFormClickListener {
        fun onFormClick(form: Form)
    }
}
