package com.elvevex.fneclis

class WebViewOnCreate30(
        val webView: WebView
) : Runnable {
    override fun run() {
        // Moves the work onto the UI thread, because the runnable touches views.
        webView.runOnUiThread(WebViewOnCreate30Runnable1(this))

    }
}
