/*
 * Handles the one-time read of the signed-in user's database node that DailyPointsRunnable starts.
 * It copies the stored point total into local storage and calls getFneclisPoint. It then adds 5 to
 * both the daily and the total counters and writes them back together with today's date. A
 * cancelled read only shows the error as a long toast.
 */
package com.elvevex.fneclis

import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener

class DailyPointsListener(private val runnable: DailyPointsRunnable, private val ref: DatabaseReference) : ValueEventListener {

    override fun onCancelled(error: DatabaseError)
    {
        Toast.makeText(
            runnable.activity.applicationContext,
            error.toString(),
            Toast.LENGTH_LONG
        ).show()
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        runnable.activity.user = snapshot.getValue(User::class.java)
        if (runnable.activity.user?.fneclisPoints != null){
            runnable.activity.user!!.fneclisPoints?.let { runnable.activity.saveFneclisPoint(it) }
        }
        runnable.activity.getFneclisPoint()
        // The safe calls leave a missing dailyPoints as null; a present value of 20, for example,
        // becomes 25.
        if (runnable.activity.user!= null) runnable.activity.user?.dailyPoints = runnable.activity.user?.dailyPoints?.plus(5)
        runnable.activity.myFneclisPoint+=5
        ref.child("dailyPoints").setValue(runnable.activity.user?.dailyPoints)
        ref.child("fneclisPoints").setValue(runnable.activity.myFneclisPoint)
        ref.child("lastDate").setValue(IsSameDay().isTheDay())
    }
}
