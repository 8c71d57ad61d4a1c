/*
 * Sends the text collected in the report dialog to the realtime database. With a signed-in user
 * and a connection, it reads one fixed record under Users once. If that record parses as User, it
 * writes the user's email, the package name, the owner's url and the message under memberErrors.
 * The dialog closes and the thanks toast shows at once, before the read returns, so a later
 * failure only adds an error toast. Without a user or a connection it shows a toast, and it closes
 * the dialog only when connected.
 */
package com.elvevex.fneclis

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref

class ReportSendListener(
        private val owner: HelpClickListener,
        private val questionMessage: Ref.ObjectRef<String>,
        private val dialogReport: AlertDialog
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val webView = owner.webView
        if (webView.currentUser != null && webView.isConnected()) {
            val user = FirebaseDatabase.getInstance().getReference("Users").child("ADMIN_USER_ID_PLACEHOLDER")
            user.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    webView.user = dataSnapshot.getValue(User::class.java)
                    if (webView.user != null) {
                        val map = HashMap<String, Any>()
                        val id = webView.currentUser!!.uid
                        // The slash makes updateChildren write to the nested path Users/uid under
                        // memberErrors, so a user's newer report replaces their earlier one.
                        map["Users/$id"] = webView.currentUser!!.email + " ► the app is : " + webView.packageName + "the error is in the module: " + owner.url + "\n the error message: " + questionMessage.element
                        user.child("memberErrors").updateChildren(map)
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Toast.makeText(webView, "Erreur!, réessayer SVP!", Toast.LENGTH_LONG).show()
                }
            })
            dialogReport.dismiss()
            Toast.makeText(webView, "Merci! ,Nous avons reçu votre problème.",
                    Toast.LENGTH_LONG).show()
        } else {
            if (!webView.isConnected()) Toast.makeText(webView, "Vous avez besoin d'une connexion Internet pour envoyer votre problème", Toast.LENGTH_LONG).show() else {
                Toast.makeText(webView, "Erreur!, réessayer SVP!", Toast.LENGTH_LONG).show()
                dialogReport.dismiss()
            }
        }
    }
}
