package com.elvevex.fneclis

class WebViewOnStart1(
        val webView: WebView
) : Runnable {
    override fun run() {
        // The ad checks and the show call run on the UI thread.
        webView.runOnUiThread(WebViewOnStart1Runnable1(this))
    }
}
