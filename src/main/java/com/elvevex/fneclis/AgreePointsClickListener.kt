/*
 * Click handler that dismisses the given dialog, whatever view was clicked.
 */
package com.elvevex.fneclis

import android.view.View
import androidx.appcompat.app.AlertDialog

class AgreePointsClickListener(private val dialogPoints: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialogPoints.dismiss()
    }
}
