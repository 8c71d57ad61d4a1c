/*
 * Closes the points dialog when the bound view is clicked.
 */
package com.elvevex.fneclis

import android.view.View
import androidx.appcompat.app.AlertDialog

class PointsDismissListener (private val dialogPoints: AlertDialog):  View.OnClickListener {
    override fun onClick(view: View?) {
        dialogPoints.dismiss()
    }
}
