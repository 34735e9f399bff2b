/*
 * Holds a RecyclerView's items in one list and passes each item with its position to subclasses to
 * bind; reload replaces the whole list at once.
 */
package com.norreto.ui.adapter

import android.content.Context
import android.view.LayoutInflater

import androidx.recyclerview.widget.RecyclerView

import kotlin.math.min

abstract class BaseRVAdapter <E, VH : RecyclerView.ViewHolder>
(protected val context: Context) : RecyclerView.Adapter<VH>(){
    protected val elements: ArrayList<E> = ArrayList()
    protected val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }


    /**
     * For 5 old and 3 new items this reports positions 0 to 2 changed and 2 removed from position
     * 3; for 2 old and 4 new, positions 0 and 1 changed and 2 inserted at position 2.
     */
    fun reload(list: List<E>) {
        val oldSize = elements.size
        val newSize = list.size
        elements.clear()
        elements.addAll(list)
        notifyItemRangeChanged(0, min(oldSize, newSize))
        if(oldSize > newSize) notifyItemRangeRemoved(min(oldSize, newSize), oldSize - newSize)
        if(newSize > oldSize) notifyItemRangeInserted(min(oldSize, newSize), newSize - oldSize)
    }


    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindViewHolder(holder, elements[position], position)
    }

    abstract fun onBindViewHolder (holder: VH, data : E, position: Int)

    override fun getItemCount(): Int {
        return elements.size
    }


}
