/*
 * Moves to the UI thread by posting a show step that keeps a reference to this runnable.
 */
package com.elvevex.fneclis

class InterstitialLoadRunnable(val activity: MainActivity): Runnable {
    override fun run() {
        activity.runOnUiThread(InterstitialShowRunnable(this))
    }
}
