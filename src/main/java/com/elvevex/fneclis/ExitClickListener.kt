package com.elvevex.fneclis

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Click listener that only closes the rating dialog.
 */
internal class ExitClickListener(
    private val dialogRate: AlertDialog
) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialogRate.dismiss() // close the dialog when the button is clicked

    }

}
