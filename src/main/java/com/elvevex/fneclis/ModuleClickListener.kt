/*
 * On click, puts the shared reference's current value into the intent under the "Module Name"
 * extra, closes the module dialog and starts the activity; the value is read at click time.
 */
package com.elvevex.fneclis

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class ModuleClickListener(private val activity: MainActivity, private val intent: Intent, private val mURL1: Ref.ObjectRef<String>, private val dialogModule: AlertDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        intent.putExtra("Module Name", mURL1.element)
        dialogModule.dismiss()
        activity.startActivity(intent)
    }
}
