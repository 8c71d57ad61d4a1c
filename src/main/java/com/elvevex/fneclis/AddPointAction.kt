/*
 * Adds half a point to the signed-in user's stored totals and shows the points dialog. Nothing
 * happens unless the screen has a user and a connection. The database read runs once, and its
 * callback refreshes the screen's cached user and point count, then writes both fields back. The
 * dialog is shown straight away, without waiting for that callback.
 */
package com.elvevex.fneclis

import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

internal class AddPointAction(
    private val webView: WebView,
    private val dialogPoints: AlertDialog
) : Function0<Unit> {
    override fun invoke() {
        if (webView.currentUser != null && webView.isConnected() ) {
            val ref = FirebaseDatabase.getInstance().getReference("Users")
            val ref1: DatabaseReference= ref.child(FirebaseAuth.getInstance().currentUser!!.uid)
            // A single-value listener fires once with the node's current data and then detaches,
            // so each invoke reads the node only once.
            ref1.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    webView.user = dataSnapshot.getValue(User::class.java)
                    if(webView.user!= null ){
                        // Example: a stored fneclisPoints of 3.0 is cached as 3.0, becomes 3.5 and
                        // is written back as 3.5.
                        webView.myFneclisPoint = webView.user?.fneclisPoints!!
                        webView.myFneclisPoint = webView.myFneclisPoint + 0.5f
                        webView.user?.readingPoints=
                        if(webView.user!=null && webView.user?.readingPoints!=null) webView.user?.readingPoints!!+ 0.5f else null
                        // Writing null removes that child.
                        ref1.child("readingPoints").setValue(webView.user?.readingPoints)
                        ref1.child("fneclisPoints").setValue(webView.myFneclisPoint)
                    }
                }


                override fun onCancelled(databaseError: DatabaseError) {

                }
            })
            dialogPoints.show()


        }
    }
}
