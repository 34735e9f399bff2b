/*
 * Checks that both the username and password fields are filled in, then sends them as a "login"
 * call and sends the user to the next screen based on the answer. A tap on the enter view runs
 * checkCreds first. Only when it passes is the keyboard hidden and attemptLogin started. The
 * running call is kept so onDestroy can cancel it. An answer without an error stores the user data
 * and submits forms, then opens either the list for a single post or a post picker.
 */
package com.norreto.ui.fragment

import android.os.Bundle
import android.view.View
import com.norreto.R
import com.norreto.bc.Executor
import com.norreto.bc.ServiceConnector
import com.norreto.bl.FormManager
import com.norreto.bl.UserManager
import com.norreto.bo.ws.CallObject
import com.norreto.bo.ws.LoginObject
import com.norreto.util.hideKeyboard
import com.norreto.util.showAlertDialog
import com.norreto.util.showNoInternetDialog
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_login

    // Each attempt overwrites this, so only the latest call can be cancelled.
    private var call: Executor<*>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_login_enter.setOnClickListener {
            if (checkCreds()) {
                hideKeyboard()
                attemptLogin()
            }
        }
    }

    private fun checkCreds(): Boolean {
        et_login_username.error = null
        et_login_password.error = null
        // The username is checked first, so if both fields are blank only it gets the error and
        // focus. Old errors are cleared above so a corrected field loses its message.
        when {
            et_login_username.text.isNullOrBlank() -> {
                et_login_username.error = getString(R.string.error_field_required)
                et_login_username.requestFocus()
                return false
            }
            et_login_password.text.isNullOrBlank() -> {
                et_login_password.error = getString(R.string.error_field_required)
                et_login_password.requestFocus()
                return false
            }
            else -> return true
        }
    }

    private fun attemptLogin() {
        // Nothing is shown or sent when showNoInternetDialog returns false.
        if (!showNoInternetDialog(context!!)) return

        showProgress(true, email_login_form)

        val body = LoginObject(
                et_login_username.text.toString(),
                et_login_password.text.toString())

        val callObj = CallObject("login", body)

        // The progress shown above is hidden again by the complete handler.
        call = Executor.launchService(ServiceConnector.instance.login(callObj))
                .success {
                    // An answer that carries an error is taken as wrong credentials and reported
                    // on the username field.
                    if (it.error == null) {
                        UserManager.saveUserData(context!!, it.result)
                        FormManager.submitForms(context!!, true)
                        // With exactly one post, its id and name are saved and the list opens
                        // directly. Zero posts or several posts both go to PostsFragment instead.
                        if (it.result.posts.size == 1) {
                            with(it.result.posts[0]) {
                                UserManager.savePostIdandName(context!!, id, name)
                                replaceFragment(ListFragment.newInstance(true))
                            }
                        } else {
                            replaceFragment(PostsFragment.newInstance(it.result.posts))
                        }
                    } else {
                        et_login_username.error = getString(R.string.error_incorrect_username_or_password)
                    }
                }
                .failure {
                    it.printStackTrace()
                    showAlertDialog(context!!, getString(R.string.error_unknown))
                }
                .complete { showProgress(false, email_login_form) }
    }

    // A login still running when the screen goes is cancelled, so its answer never reaches a
    // detached fragment.
    override fun onDestroy() {
        call?.cancel()
        super.onDestroy()
    }

    companion object {
        fun newInstance() = LoginFragment()
    }

}
