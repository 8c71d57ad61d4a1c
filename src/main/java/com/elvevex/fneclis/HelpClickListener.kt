/*
 * Opens a report dialog over the webView activity and wires its controls. The exit button
 * dismisses the dialog. A text watcher copies the typed text into a shared string holder. The send
 * button gets that holder, this listener and the dialog as a ReportSendListener, so the message is
 * read when send is pressed, not when the dialog opens.
 */
package com.elvevex.fneclis

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import kotlin.jvm.internal.Ref

class HelpClickListener(
        val webView: WebView,
        val url: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(webView)
        val inflater = webView.layoutInflater
        val report = inflater.inflate(R.layout.report_dialog, null)
        builder.setView(report)
        val dialogError: AlertDialog = builder.create()
        dialogError.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogError.show()
        dialogError.window?.setBackgroundDrawableResource(android.R.color.transparent)
        report.findViewById<ImageButton>(R.id.exit).setOnClickListener(ReportDismissListener(dialogError))
        val questionMessage: Ref.ObjectRef<String> = Ref.ObjectRef()
        // The holder starts empty, so pressing send before typing still gives a non-null message.
        questionMessage.element = ""
        report.findViewById<EditText>(R.id.editText).addTextChangedListener(ReportTextWatcher(questionMessage))
        report.findViewById<Button>(R.id.send).setOnClickListener(ReportSendListener(this, questionMessage, dialogError))
    }
}
