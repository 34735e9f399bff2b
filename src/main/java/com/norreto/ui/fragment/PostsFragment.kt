/*
 * Shows the posts passed in its arguments and lets the user pick one. newInstance copies the list
 * into the arguments Bundle, and posts reads it back lazily. onViewCreated then hands it to the
 * adapter. Picking a post saves its id and name, then replaces this screen with the list.
 */
package com.norreto.ui.fragment

import android.os.Bundle
import android.view.View
import com.norreto.R
import com.norreto.bl.UserManager
import com.norreto.bo.Post
import com.norreto.ui.adapter.PostAdapter
import kotlinx.android.synthetic.main.fragment_post.*

class PostsFragment : BaseFragment(), PostAdapter.PostOnClickListener {

    val posts: ArrayList<Post> by lazy {
        // This needs the arguments set by newInstance. It is read once, then cached.
        arguments!!.getParcelableArrayList<Post>(Companion.ARGUMENT_POSTS)!!
    }

    val adapter: PostAdapter by lazy {
        PostAdapter(context!!, this)
    }

    override fun getLayoutResId(): Int = R.layout.fragment_post

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_post.adapter = adapter
        adapter.reload(posts)
    }


    override fun onPostClick(post: Post) {
        UserManager.savePostIdandName(context!!, post.id, post.name)
        replaceFragment(ListFragment.newInstance(true))
    }

    companion object {

        private const val ARGUMENT_POSTS = "posts"

        fun newInstance(posts: List<Post>): PostsFragment =
                PostsFragment().apply {
                    arguments = Bundle().apply {
                        putParcelableArrayList(ARGUMENT_POSTS, ArrayList(posts))
                    }
                }

    }
}
