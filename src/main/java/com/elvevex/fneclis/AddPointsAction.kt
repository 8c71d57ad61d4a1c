/*
 * Mirrors the dialog's switch into the screen's isDisable flag. A checked switch clears the flag
 * and an unchecked one sets it, so the reading task only shows its animation while the switch is
 * on.
 */
package com.elvevex.fneclis

import android.view.View
import android.widget.Switch

internal class AddPointsAction(
    private val webView: WebView,
    private val mydialogPoints: View
) : Function0<Unit> {
    override fun invoke() {
        if (mydialogPoints.findViewById<Switch>(R.id.mySwitch).isChecked) {
            // The toggle is enabled
            webView.isDisable = false
        } else if (!mydialogPoints.findViewById<Switch>(R.id.mySwitch).isChecked) {
            // The toggle is disabled
            webView.isDisable = true
        } else {
            webView.isDisable = false

        }
    }
}
