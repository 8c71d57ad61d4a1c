/*
 * Opens a fixed group web page with an ACTION_VIEW intent; it can be called as a no-argument
 * function or through openFacebookGroup.
 */
package com.elvevex.fneclis

import android.content.Intent
import android.net.Uri

class FacebookGroupAction (private val activity: MainActivity): () ->Unit{
    override fun invoke() {
        openFacebookGroup()
    }
    fun openFacebookGroup() {
        activity.startActivity(
            Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/groups/examplegroup/"))
        )
    }
}
