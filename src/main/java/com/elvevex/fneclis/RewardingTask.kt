/*
 * Runnable that moves the reward-button check onto the webView's UI thread.
 */
package com.elvevex.fneclis

class RewardingTask(
        val webView: WebView
) : Runnable {
    override fun run() {
        webView.runOnUiThread(RewardButtonRunnable(this))

    }
}
