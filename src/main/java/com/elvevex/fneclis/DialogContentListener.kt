/*
 * On click, switches the module dialog to its two-year layout. It reveals the extra text rows and
 * dividers, sets the second and third headings to fixed Arabic labels, and then shows the dialog.
 */
package com.elvevex.fneclis

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

class DialogContentListener(private val mydialog: View, private val dialog: AlertDialog) : View.OnClickListener{
    override fun onClick(v: View?) {
        // Every change applies to views under the passed view, so it appears only if that view is
        // the dialog's content.
        mydialog.findViewById<TextView>(R.id.TXT1).visibility = View.VISIBLE
        mydialog.findViewById<TextView>(R.id.TXT2).text="السّنة الأولى"
        mydialog.findViewById<TextView>(R.id.TXT3).text="السّنة الثّانية"
        mydialog.findViewById<TextView>(R.id.TXT4).visibility = View.VISIBLE
        mydialog.findViewById<TextView>(R.id.TXT5).visibility = View.VISIBLE
        mydialog.findViewById<TextView>(R.id.TXT6).visibility = View.VISIBLE
        mydialog.findViewById<TextView>(R.id.TXT7).visibility = View.VISIBLE
        mydialog.findViewById<View>(R.id.divider).visibility = View.VISIBLE
        mydialog.findViewById<View>(R.id.divider3).visibility = View.VISIBLE
        mydialog.findViewById<View>(R.id.divider4).visibility = View.VISIBLE
        mydialog.findViewById<View>(R.id.divider5).visibility = View.VISIBLE
        mydialog.findViewById<View>(R.id.divider6).visibility = View.VISIBLE
        dialog.show()
    }
}
