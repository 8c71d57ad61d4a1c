/*
 * Awards the daily bonus. It first copies the saved first-registration day into the shared
 * reference. Only when a user is signed in, the device is online, isTheSameDay is false and today
 * differs from the first-registration day does it start the read that DailyPointsListener
 * completes. In that case it also shows the points dialog, plays the win sound and saves the
 * first-registration day.
 */
package com.elvevex.fneclis

import android.media.MediaPlayer
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.FirebaseDatabase
import kotlin.jvm.internal.Ref

class DailyPointsRunnable(val activity: MainActivity, private val myFirstDay: Ref.ObjectRef<String>, private val currentUser: FirebaseUser?, private val dialogPoints: AlertDialog, private val mYpWin: MediaPlayer) : Runnable {
    override fun run() {
        activity.getFirstDayReg()
        // An empty saved value keeps whatever day the shared reference already holds.
        if (activity.myFirstDayReg != ""){
            myFirstDay.element = activity.myFirstDayReg
        }

        if (currentUser != null && activity.isConnected() && !activity.isTheSameDay() && myFirstDay.element != IsSameDay().isTheDay()){
            activity.getFneclisPoint()
            val ref = FirebaseDatabase.getInstance().getReference("Users").
            child(FirebaseAuth.getInstance().currentUser!!.uid)

            ref.addListenerForSingleValueEvent(DailyPointsListener(this, ref))
            if (!activity.isFinishing)  dialogPoints.show()
            mYpWin.start()

            activity.saveFirstDayReg(myFirstDay.element)
        }

    }
}
