/*
 * Forwards each click to the given action's openFacebookGroup.
 */
package com.elvevex.fneclis

import android.view.View

class FacebookGroupClickListener(private val facebookAction: FacebookGroupAction) : View.OnClickListener{
    override fun onClick(p0: View?) {
        facebookAction.openFacebookGroup()
    }

}
