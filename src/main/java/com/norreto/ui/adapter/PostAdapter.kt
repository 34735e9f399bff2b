/*
 * Lists posts as text rows with each post's name, inflated from the post row layout, and a tap on
 * a row sends its post to the listener.
 */
package com.norreto.ui.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.norreto.R
import com.norreto.bo.Post

class PostAdapter(context: Context, val listener: PostOnClickListener)
    : BaseRVAdapter<Post, PostAdapter.PostViewHolder> (context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val itemView = inflater.inflate(R.layout.list_item_post, parent, false)
        return PostViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: PostViewHolder, data: Post, position: Int) {
        holder.name.text = data.name
        // Replaced on every bind, so a recycled row reports the post now bound to it rather than
        // an earlier one.
        holder.itemView.setOnClickListener { listener.onPostClick(data) }
    }

    inner class PostViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val name: TextView = root.findViewById(R.id.tv_listitem_post_name)
    }

    interface PostOnClickListener {
        fun onPostClick(post: Post)
    }
}
