// Stand-in for Firebase Auth (sign-in service, not served here): accounts kept in memory for the process.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

private const val NO_USER = "There is no user record corresponding to this identifier. The user may have been deleted."

class FirebaseAuth private constructor() {
    private val users = HashMap<String, FirebaseUser>()   // "email:", "phone:" or "facebook:" key -> account
    private val passwords = HashMap<String, String>()
    private var languageCode: String? = null

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    fun setLanguageCode(code: String) { languageCode = code }

    fun signOut() { currentUser = null }

    @Synchronized
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val key = emailKey(email)
        // Firebase also refuses a malformed address or a password under six characters; this stub
        // accepts any email text and any password, and only an address already taken fails.
        if (key in users) return Tasks.forException(FirebaseAuthUserCollisionException("The email address is already in use by another account."))
        passwords[key] = password
        // The task returned here is already complete, while Firebase completes it later, after the
        // server answers.
        return signIn(FirebaseUser(newUid(), email.trim(), false).also { users[key] = it })
    }

    @Synchronized
    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val key = emailKey(email)
        val user = users[key] ?: return Tasks.forException(FirebaseAuthInvalidUserException(NO_USER))
        if (passwords[key] != password) return Tasks.forException(
            FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password."))
        return signIn(user)
    }

    /** The first sign-in of a phone number or Facebook token creates its account. */
    @Synchronized
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val key = when (credential) {
            is PhoneAuthCredential -> "phone:" + (PhoneAuthProvider.phoneFor(credential) ?: return Tasks.forException(
                FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth credential is invalid.")))
            is FacebookAuthCredential -> "facebook:" + credential.token
        }
        return signIn(users.getOrPut(key) { FirebaseUser(newUid(), null, true) })
    }

    @Synchronized
    fun sendPasswordResetEmail(email: String): Task<Void> =
        if (emailKey(email) in users) Tasks.forResult(null) else Tasks.forException(FirebaseAuthInvalidUserException(NO_USER))

    private fun emailKey(email: String) = "email:" + email.trim().lowercase()

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    /** Creation and last sign-in are equal on the first sign-in; each later one is strictly later. */
    private fun signIn(user: FirebaseUser): Task<AuthResult> {
        val now = System.currentTimeMillis()
        val old = user.metadata
        user.metadata = if (old == null) FirebaseUserMetadata(now, now)
            else FirebaseUserMetadata(old.creationTimestamp, maxOf(now, old.lastSignInTimestamp + 1))
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()
        @JvmStatic fun getInstance() = instance
    }
}

class FirebaseUser internal constructor(val uid: String, val email: String?, verified: Boolean) {
    @Volatile
    var isEmailVerified = verified
        private set
    @Volatile
    var metadata: FirebaseUserMetadata? = null
        internal set

    /** Succeeds and marks the address verified, as if the mailed link had been followed. */
    fun sendEmailVerification(): Task<Void> {
        isEmailVerified = true
        return Tasks.forResult(null)
    }
}

class FirebaseUserMetadata(val creationTimestamp: Long, val lastSignInTimestamp: Long)

class AuthResult(val user: FirebaseUser?)

sealed class AuthCredential

class PhoneAuthCredential internal constructor(internal val verificationId: String, internal val smsCode: String) : AuthCredential()

internal class FacebookAuthCredential(val token: String) : AuthCredential()

object FacebookAuthProvider {
    @JvmStatic fun getCredential(token: String): AuthCredential = FacebookAuthCredential(token)
}

/**
 * Firebase derives these from FirebaseAuthException and gives each an error code; here they extend
 * FirebaseException directly and carry only a message.
 */
class FirebaseAuthInvalidCredentialsException(message: String) : com.google.firebase.FirebaseException(message)
class FirebaseAuthInvalidUserException(message: String) : com.google.firebase.FirebaseException(message)
class FirebaseAuthUserCollisionException(message: String) : com.google.firebase.FirebaseException(message)
