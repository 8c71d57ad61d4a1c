/*
 * Forwards each click to the given action's openStore.
 */
package com.elvevex.fneclis

import android.view.View

class StoreClickListener(private val storeAction: StoreAction): View.OnClickListener{
    override fun onClick(view: View?) {
        storeAction.openStore()
    }
}
