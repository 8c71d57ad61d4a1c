/*
 * Click handler that dismisses the report dialog it was given, whatever view was clicked.
 */
package com.elvevex.fneclis

import android.view.View
import androidx.appcompat.app.AlertDialog

class ReportDismissListener(
        private val dialogReport: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialogReport.dismiss()
    }
}
