/*
 * Runs the app end to end, one screen after another. After each idle of the main looper, it takes
 * the next started Intent off the current activity's shadow, loads that activity's class by name
 * and builds it with the same Intent, so the new activity gets its extras. The loop stops after
 * three screens or as soon as nothing was started.
 */
package com.elvevex.fneclis

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File

/**
 * The start: does the host's part. It launches MainActivity as Android would, follows the
 * activities it starts, prints each shown screen's texts and writes a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // The device's part: media the app plays.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // visible() attaches the window, so the views are laid out and can be drawn.
        var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        for (step in 1..3) {
            // Runs the posted work before capture, so the screen and any started activity reflect
            // it.
            shadowOf(Looper.getMainLooper()).idle()
            show(activity, step)
            val next = shadowOf(activity).nextStartedActivity ?: break
            // asSubclass throws if the started component is not an Activity.
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            activity = Robolectric.buildActivity(cls, next).setup().visible().get()
        }
    }

    private fun show(activity: Activity, step: Int) {
        println("Showing: ${activity.javaClass.simpleName}")
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        // createBitmap rejects a zero size, so a view with no layout gives a 1×1 image instead.
        val bitmap = Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Named by step and class, for example "screen-1-MainActivity.png", relative to the
        // working directory.
        val file = File("target/screen-$step-${activity.javaClass.simpleName}.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        // Newlines become spaces, so each text prints on one line.
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
