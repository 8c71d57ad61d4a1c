package com.elvevex.fneclis

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** What the tests share: the device's part (media, network) and reading the results. */
object AppTestSupport {
    private val counter = AtomicInteger()

    /** A value no other test uses, since accounts and the database live as long as the JVM. */
    fun unique(prefix: String) = "$prefix${System.nanoTime() % 1_000_000}${counter.incrementAndGet()}"

    /** The device plays the app's sounds; signed out at the start. */
    fun setUp() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        FirebaseAuth.getInstance().signOut()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Lets the app's own delays (Handler.postDelayed) run. */
    fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Waits in real time for the app's scheduled executors, running what they post to the main thread. */
    fun waitUntil(seconds: Long, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            idle()
            if (condition()) return true
            Thread.sleep(100)
        }
        return false
    }

    fun offline() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
    }

    /** Starts the activity that the given one started last, as Android would. */
    fun follow(activity: Activity): Activity {
        val next = shadowOf(activity).nextStartedActivity
        val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    /** The record under Users/uid, read through the database as the app reads it. */
    fun readUser(uid: String): User? {
        var user: User? = null
        FirebaseDatabase.getInstance().getReference("Users").child(uid).addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { user = snapshot.getValue(User::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        })
        idle()
        return user
    }
}
