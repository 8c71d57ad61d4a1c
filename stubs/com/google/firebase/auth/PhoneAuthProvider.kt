// Stand-in for Firebase phone sign-in (not served here): the "SMS" code is written to the log.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.FirebaseException
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.TimeUnit

class PhoneAuthProvider private constructor() {
    /** Sends a new 6-digit code to the number (logged); onCodeSent follows on the main thread. */
    fun verifyPhoneNumber(phoneNumber: String, timeout: Long, unit: TimeUnit, activity: Activity,
                          callbacks: OnVerificationStateChangedCallbacks, token: ForceResendingToken? = null) {
        val code = "%06d".format(random.nextInt(1_000_000))
        val verificationId = UUID.randomUUID().toString()
        synchronized(sent) { sent[verificationId] = phoneNumber to code }
        Log.i("PhoneAuthProvider", "SMS to $phoneNumber : code $code")
        Handler(Looper.getMainLooper()).post { callbacks.onCodeSent(verificationId, ForceResendingToken()) }
    }

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        private val instance = PhoneAuthProvider()
        private val random = SecureRandom()
        private val sent = HashMap<String, Pair<String, String>>()   // verification id -> (phone, code)

        @JvmStatic fun getInstance() = instance

        @JvmStatic fun getCredential(verificationId: String, smsCode: String) = PhoneAuthCredential(verificationId, smsCode)

        /** The phone number the credential proves, or null if its code is not the one sent for its id. */
        internal fun phoneFor(c: PhoneAuthCredential): String? =
            synchronized(sent) { sent[c.verificationId]?.takeIf { it.second == c.smsCode }?.first }
    }
}
