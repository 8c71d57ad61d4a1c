package com.elvevex.fneclis

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog

internal class FaceAction(
        val webView: WebView,
        val mydialogRate: View,
        private val mp: MediaPlayer,
        val dialogRate: AlertDialog
) : Function1<Int, Unit> {
    /**
     * A positive rate n selects face n (face n1 shown, face n0 hidden, every other face
     * unselected); a negative rate clears the selection.
     */
    override fun invoke(rate: Int) {
        mp.start()
        val faces = intArrayOf(R.id.face10, R.id.face20, R.id.face30, R.id.face40, R.id.face50)
        val selectedFaces = intArrayOf(R.id.face11, R.id.face21, R.id.face31, R.id.face41, R.id.face51)
        for (i in faces.indices) {
            val isSelected = rate == i + 1
            mydialogRate.findViewById<ImageButton>(faces[i]).visibility = if (isSelected) View.GONE else View.VISIBLE
            mydialogRate.findViewById<ImageButton>(selectedFaces[i]).visibility = if (isSelected) View.VISIBLE else View.GONE
        }
        // Waits about a second so the choice is seen before the store opens and the dialog closes.
        if (rate > 0) {
            Handler(Looper.getMainLooper()).postDelayed(RateStoreRunnable(this), 1000)
        }
    }
}
