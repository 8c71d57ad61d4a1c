/*
 * Runnable that moves the interstitial show-or-prepare step onto the UI thread.
 */
package com.elvevex.fneclis

class SchedulerTask(
        val webView: WebView
) : Runnable {
    override fun run() {
        webView.runOnUiThread(AdShowRunnable(this))
    }
}
