/*
 * Opens the app's store page when online and shows a long Arabic toast when offline; it can be
 * called as a no-argument function or through openStore.
 */
package com.elvevex.fneclis

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

class StoreAction(private val activity: MainActivity): () -> Unit {

    override fun invoke() {
        openStore()
    }

    fun openStore(){
        if (activity.isConnected()) {
            val uri = Uri.parse("market://details?id=" + "com.example.fnecliscalcultricedumoyennestlicensemaster")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // The market: scheme needs a store app to handle it; if none exists,
            // ActivityNotFoundException leads to the same page on the Play Store website.
            try {
                activity.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.example.fnecliscalcultricedumoyennestlicensemaster")
                    )
                )
            }
        } else {
            Toast.makeText(
                activity,
                "آسف..تحتاج للإتصال بالأنترنت",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
