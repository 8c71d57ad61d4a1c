// Stand-in for OneSignal (push service, not served here): keeps what it is given and sends nothing.
package com.onesignal

import android.content.Context

object OneSignal {
    var appContext: Context? = null
        private set
    var applicationId: String? = null
        private set

    @JvmStatic fun initWithContext(context: Context) { appContext = context.applicationContext }

    @JvmStatic fun setAppId(appId: String) { applicationId = appId }
}
