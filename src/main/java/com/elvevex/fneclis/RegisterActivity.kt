/*
 * Drives account sign-up. onCreate binds the form views, switches on Wi-Fi when no network is
 * active, and wires buttons for login navigation, a policy dialog and registration. A registration
 * tap reads the form fields and validates them in a fixed order. createUser then shows the
 * progress overlay, creates a Firebase Auth account and, once that succeeds, writes a User record
 * under Users/<uid> in the Realtime Database. Only after that write succeeds does it send a
 * verification email, open MainActivity and finish; each failure path hides the overlay and
 * reports through a field error or toast.
 */
package com.elvevex.fneclis

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.wang.avi.AVLoadingIndicatorView

class RegisterActivity : AppCompatActivity() {

    /**
     * The form fields are lateinit and are assigned in onCreate before any click listener can run,
     * so reading them earlier throws.
     */
    internal lateinit var mRegisterEmail: EditText
    private lateinit var mRegisterPassword: EditText
    private lateinit var mConfirmPassword: EditText
    private lateinit var mName: EditText
    private lateinit var mRegisterBtn: Button
    private lateinit var mRegisterLoginBtn: TextView

    private lateinit var mAuth: FirebaseAuth
    /**
     * Nullable and assigned in onCreate, where it is used only to turn Wi-Fi on.
     */
    private var wifiManager: WifiManager? = null

    /**
     * Shows the overlay that covers the form while an async Firebase call is pending and starts
     * the indicator. dismissProgressDialog undoes it and must be reached on every completion path,
     * or the overlay stays up.
     */
    private fun showProgressDialog() {
        val progressRL = findViewById<RelativeLayout>(R.id.progressRL)
        progressRL.visibility = View.VISIBLE
        findViewById<TextView>(R.id.progressBarTextView).text = getString(R.string.wait_please)
        findViewById<AVLoadingIndicatorView>(R.id.avi).show()
    }


    fun dismissProgressDialog() {
        findViewById<RelativeLayout>(R.id.progressRL).visibility = View.GONE
        findViewById<AVLoadingIndicatorView>(R.id.avi).hide()
    }

    // Check if there is any connectivity
    val isConnected: Boolean
        get() {
            // Queries the connectivity service on every read, so callers get the state at that
            // moment; with no active network the getter yields false.
            val cm = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = cm.activeNetworkInfo
            return if (info != null) {
                info.isConnected
            } else false

        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        mRegisterBtn = findViewById(R.id.RegisterBtn)
        mRegisterLoginBtn = findViewById(R.id.goToLogin)

        mName = findViewById(R.id.Name)
        mRegisterEmail = findViewById(R.id.RegisterEmail)
        mRegisterPassword = findViewById(R.id.RegisterPassword)
        mConfirmPassword = findViewById(R.id.ConfirmPass)

        mAuth = FirebaseAuth.getInstance()

        // Turn on wifi
        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        // Wi-Fi is switched on only when no network is active at creation; an existing mobile
        // connection leaves it untouched.
        if (!isConnected) {
            wifiManager!!.isWifiEnabled = true
        }

        // The text link and the icon both open LoginActivity without finishing this screen, so
        // Back returns to the form.
        mRegisterLoginBtn.setOnClickListener {
            val intent = Intent(this@RegisterActivity, LoginActivity::class.java)
            startActivity(intent)
        }

        val loginIcon = findViewById<ImageButton>(R.id.goToLoginIcon)
        loginIcon.setOnClickListener {
            val intent = Intent(this@RegisterActivity, LoginActivity::class.java)
            startActivity(intent)
        }

        mRegisterBtn.setOnClickListener {

            // Values are trimmed, so input made only of spaces counts as empty, and spaces around
            // the password are dropped before it reaches Firebase.
            val name = mName.text.toString().trim()
            val email = mRegisterEmail.text.toString().trim()
            val password = mRegisterPassword.text.toString().trim()
            val confirmpass = mConfirmPassword.text.toString().trim()
            // Initializing radio button
            val mRadioGrp = findViewById<RadioGroup>(R.id.radioGrp)
            val mSelectedRadioButton = mRadioGrp.checkedRadioButtonId
            val radioButton = findViewById<RadioButton>(mSelectedRadioButton)
            val gender = radioButton.text.toString()
            // Input validation
            if (TextUtils.isEmpty(name)) {
                // Checks stop at the first failure and focus that field. For example, name "Ana",
                // a filled email, password "abc" and confirmation "abd" pass the empty checks but
                // fail the match check, so the email format is not tested on that tap.
                mName.error = "Entrer le nom"
                mName.requestFocus()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(email)) {
                mRegisterEmail.error = "Entrer Email"
                mRegisterEmail.requestFocus()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(password)) {
                mRegisterPassword.error = "Entrer le mot de passe"
                mRegisterPassword.requestFocus()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(confirmpass)) {
                mConfirmPassword.error = "Confirmez le mot de passe"
                mConfirmPassword.requestFocus()
                return@setOnClickListener
            }
            // Confirm password
            if (confirmpass != password && !TextUtils.isEmpty(confirmpass)) {
                // Both password fields get an error, but focus ends on the confirmation field
                // because its requestFocus runs last.
                mConfirmPassword.error = "Vous devez entrer le même mot de passe"
                mRegisterPassword.error = "Les mots de passe ne sont pas les mêmes"
                mRegisterPassword.requestFocus()
                mConfirmPassword.requestFocus()
                return@setOnClickListener
            }
            // email regex
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                // The format is tested only once every field is filled and the passwords match.
                mRegisterEmail.error = "Le format d'email est incorrect"
                mRegisterEmail.requestFocus()
                return@setOnClickListener
            }
            //RegisterUser
            createUser(name, email, gender, password)
        }

        // The policy dialog is built once per activity creation and reused on each tap of the
        // conditions text.
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val mView = inflater.inflate(R.layout.policypage, null)
        builder.setView(mView)
        val dialog = builder.create()
        // Clearing the window background leaves only the inflated layout's own drawing visible.
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val dismissDialog = mView.findViewById<Button>(R.id.agreePolBtn)
        dismissDialog.setOnClickListener { dialog.dismiss() }

        val privacy = mView.findViewById<Button>(R.id.privacyBtn)
        privacy.setOnClickListener {
            // Opens the page in whichever app handles ACTION_VIEW for a web URI.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.example/2019/04/privacy-policy.html")))
        }

        val content = mView.findViewById<Button>(R.id.contentBtn)
        content.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policies.example/2019/04/content-policy.html")))
        }

        val conditions = findViewById<TextView>(R.id.condText)
        conditions.setOnClickListener { dialog.show() }

        val verifText = findViewById<TextView>(R.id.myRegistrationText)
        // 0 equals View.VISIBLE, so a visible registration message is hidden whenever the screen
        // is created.
        if (verifText.visibility == 0) {
            findViewById<TextView>(R.id.myRegistrationText).visibility = View.GONE
        }
    }

    /**
     * Sends a verification email to the signed-in user, if any. The result arrives asynchronously:
     * on success the message view shows the address, otherwise a long toast reports the failure.
     */
    fun sendEmailVerification() {
        val user = FirebaseAuth.getInstance().currentUser
        user?.sendEmailVerification()?.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                findViewById<TextView>(R.id.myRegistrationText).text = "Email de vérification envoyé à ${user.email}"
            } else {
                Toast.makeText(applicationContext, "Échec d'envoi du courrier électronique de vérification.",
                        Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun createUser(name: String, email: String, gender: String, password: String) {

        // The overlay goes up before the Auth call and is removed in each branch below.
        showProgressDialog()

        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // A new profile starts with zero in the four numeric fields and empty
                        // strings in the two text fields, plus the value of
                        // IsSameDay().isTheDay().
                        val myUser = User(name, email, gender,
                                0f, 0f, 0f, 0f,
                                "", "", IsSameDay().isTheDay())

                        // A successful Auth creation signs the new user in, so currentUser is the
                        // account just made, and its uid keys the record under Users.
                        FirebaseDatabase.getInstance().getReference("Users")
                                .child(FirebaseAuth.getInstance().currentUser!!.uid)
                                .setValue(myUser).addOnCompleteListener { task ->
                                    if (task.isSuccessful) {
                                        Toast.makeText(this@RegisterActivity, "Enregistré avec succès",
                                                Toast.LENGTH_LONG).show()
                                        // Verification is sent only after the profile write
                                        // succeeds. The visibility resets below restore the form
                                        // before finish closes this screen behind MainActivity.
                                        dismissProgressDialog()
                                        sendEmailVerification()
                                        startActivity(Intent(applicationContext, MainActivity::class.java))
                                        findViewById<TextView>(R.id.myRegistrationText).visibility = View.GONE
                                        findViewById<Button>(R.id.RegisterBtn).visibility = View.VISIBLE
                                        findViewById<TextView>(R.id.goToLogin).visibility = View.VISIBLE
                                        findViewById<ImageButton>(R.id.goToLoginIcon).visibility = View.VISIBLE
                                        findViewById<RelativeLayout>(R.id.signUP_RL).visibility = View.VISIBLE
                                        finish()
                                    } else {
                                        // If the database write fails, the Auth account already
                                        // exists, so a retry with the same email is rejected by
                                        // Auth as already in use.
                                        Toast.makeText(applicationContext, "Echec! \n ${task.exception}",
                                                Toast.LENGTH_LONG).show()
                                        dismissProgressDialog()
                                    }
                                }
                    } else {
                        // Connectivity is read again when the callback runs. A duplicate email is
                        // recognised only when the exception's string form equals this exact text,
                        // and then the email field is marked. Other errors while online show as a
                        // toast, and offline failures show only the connect prompt.
                        if (isConnected && "${task.exception}" ==
                                "com.google.firebase.auth.FirebaseAuthUserCollisionException: The email address is already in use by another account.") {
                            mRegisterEmail.error = "Cette adresse email est déjà utilisée par un autre compte!"
                        } else if (isConnected) {
                            Toast.makeText(applicationContext, "Echec! \n ${task.exception}",
                                    Toast.LENGTH_LONG).show()
                        }
                        if (!isConnected) {
                            Toast.makeText(applicationContext, "Connecter à Internet, SVP!",
                                    Toast.LENGTH_SHORT).show()
                        }
                        // Runs for all three failure outcomes, so the form becomes usable again.
                        dismissProgressDialog()
                    }
                }
    }

}
