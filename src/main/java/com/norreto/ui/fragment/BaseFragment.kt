/*
 * Base for fragments shown in MainActivity that inflate their layout once, keep it in root, and
 * pass navigation and progress requests on to the host activity. Each helper does nothing and
 * returns null when the host is not a MainActivity.
 */
package com.norreto.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.norreto.ui.MainActivity

abstract class BaseFragment : Fragment() {
    lateinit var root: View

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    fun getParentActivity(): MainActivity? {
        return if (activity is MainActivity) activity as MainActivity else null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The root view is inflated once and reused when the fragment is shown again
        if (!::root.isInitialized) {
            root = inflater.inflate(getLayoutResId(), container, false)
        } else {
            // The host activity is told when an already inflated fragment comes back on top.
            getParentActivity()?.onAlreadyAddedFragmentOnTop(this)
        }
        return root
    }

    protected fun replaceFragment(fragment: Fragment): Unit? {
        return getParentActivity()?.replaceFragment(fragment)
    }

    /**
     * The view is passed on unchanged, and the return value is null when there is no MainActivity
     * host.
     */
    protected fun showProgress(show: Boolean, view: View): Unit? {
        return getParentActivity()?.showProgress(show, view)
    }
}
