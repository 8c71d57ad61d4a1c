/*
 * Shows the policy dialog it was built with whenever the bound view is clicked.
 */
package com.elvevex.fneclis

import android.view.View
import androidx.appcompat.app.AlertDialog

class PolicyShowListener: View.OnClickListener {
    private val dialogPol: AlertDialog
    constructor(dialogPol: AlertDialog) {
        this.dialogPol = dialogPol
    }

    override fun onClick(p0: View?) {
        dialogPol.show()
    }
}
