/*
 * Closes the policy dialog it was built with whenever the bound view is clicked.
 */
package com.elvevex.fneclis

import android.view.View
import androidx.appcompat.app.AlertDialog

class PolicyDismissListener: View.OnClickListener {
    private val dialogPol: AlertDialog

    constructor(dialogPol: AlertDialog) {
        this.dialogPol = dialogPol
    }

    override fun onClick(v: View?) {
        dialogPol.dismiss()
    }
}
