/*
 * Handles a chosen face in the rate dialog. When the device is online and face 3, 4 or 5 is
 * visible, it opens the app's store listing. It then dismisses the dialog, which also happens when
 * that check fails. The screen, both dialog objects and the connection check are all reached
 * through the FaceAction it holds.
 */
package com.elvevex.fneclis

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageButton

internal class RateStoreRunnable(
    private val outer: FaceAction,
) : Runnable {
        override fun run() {
            // The store page needs a connection and face 3, 4 or 5 selected.
            if (outer.webView.isConnected() && (outer.mydialogRate.findViewById<ImageButton>(R.id.face31).visibility == View.VISIBLE ||
                outer.mydialogRate.findViewById<ImageButton>(R.id.face41).visibility == View.VISIBLE ||
                outer.mydialogRate.findViewById<ImageButton>(R.id.face51).visibility == View.VISIBLE)
            ) {
                val appPackageName = outer.webView.packageName // getPackageName() from Context or Activity object
                // The market: scheme needs a store app to handle it. When none does, startActivity
                // throws and the same listing is opened as a web URL instead.
                try {
                    outer.webView.startActivity( Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
                } catch (e: ActivityNotFoundException) {
                    outer.webView.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
                }
            }
            outer. dialogRate.dismiss()

        }
    }
