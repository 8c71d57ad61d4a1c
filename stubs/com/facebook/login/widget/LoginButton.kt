// Stand-in for Facebook's login button (sign-in service, not served here): a click logs in at once with a fixed token.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {
    private var permissions: List<String> = emptyList()
    private var callback: FacebookCallback<LoginResult>? = null

    init {
        setOnClickListener { callback?.onSuccess(LoginResult(AccessToken(TOKEN))) }
    }

    fun setReadPermissions(vararg permissions: String) { this.permissions = permissions.toList() }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) { this.callback = callback }

    companion object {
        /** The same stand-in account logs in every time. */
        const val TOKEN = "stand-in-facebook-access-token"
    }
}
