/*
 * Checks the typed address on the device, then asks Firebase Authentication to send a reset email
 * and reacts to the result. Empty or malformed input stops at an error on the field, with no
 * network call. Success shows a toast, opens the login screen and finishes; failure shows the
 * exception text and keeps this screen open for another try.
 */
package com.elvevex.fneclis

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth

/**
 * Sends the password reset email for the typed address, then goes back to login.
 */
class ResetPasswordActivity : AppCompatActivity() {

    private lateinit var mResetEmail: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        mResetEmail = findViewById(R.id.resetEmail)

        findViewById<Button>(R.id.resetBtn).setOnClickListener {
            // Trimmed first, so an address typed with surrounding spaces still passes both checks.
            val email = mResetEmail.text.toString().trim()
            if (TextUtils.isEmpty(email)) {
                mResetEmail.error = "Entrer Email"
                mResetEmail.requestFocus()
                return@setOnClickListener
            }
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                mResetEmail.error = "Entrer un Email correct"
                mResetEmail.requestFocus()
                return@setOnClickListener
            }
            // Passing the activity scopes the completion listener to it, so the result is not
            // delivered after the activity stops.
            FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(applicationContext, "Email de réinitialisation envoyé à $email", Toast.LENGTH_LONG).show()
                        startActivity(Intent(applicationContext, LoginActivity::class.java))
                        // Finishing takes this screen off the back stack, so back does not return
                        // to it.
                        finish()
                    } else {
                        Toast.makeText(applicationContext, "Echec! \n ${task.exception}", Toast.LENGTH_LONG).show()
                    }
                }
        }
    }
}
