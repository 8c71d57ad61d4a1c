/*
 * Runs one login screen with three ways to sign in: email and password, an SMS code sent to a
 * phone number, and Facebook. Each way authenticates through Firebase Auth, and a successful
 * sign-in opens MainActivity with a "Methode" extra. The views share one layout, so each handler
 * shows the views for one way and hides the rest. One login button serves every step; its click
 * handler branches on the mutable myCase field, where 0 is email, 1 sends the SMS, 2 checks the
 * code and 3 creates the user record. The verification id and resend token that initView's
 * callbacks store are read by the later phone steps and by the resend link. phoneSignIn writes a
 * User record under "Users/<uid>" in the Realtime Database when the signed-in uid differs from the
 * one kept in this activity's preferences.
 */
package com.elvevex.fneclis

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.hbb20.CountryCodePicker
import com.wang.avi.AVLoadingIndicatorView
import java.util.concurrent.TimeUnit

/**
 * Click handlers and asynchronous Firebase callbacks share the fields below, so at any moment
 * their values depend on which callbacks have already run.
 */
@Suppress("NAME_SHADOWING")
class LoginActivity : AppCompatActivity() {
    /**
     * Used only in onCreate, to switch Wi-Fi on when there is no connected network.
     */
    private var wifiManager: WifiManager? = null
    lateinit var mLoginbtn: Button
    lateinit var mLoginRegisterBtn:TextView
    lateinit var mLoginEmail: EditText
    lateinit var mLoginPassword:EditText
    /**
     * Assigned in onCreate; every sign-in helper reads it, so none may run before onCreate.
     */
    private lateinit var mAuth: FirebaseAuth
    /**
     * Holds the national number only; the country code from ccp is put in front of it at step 1.
     */
    private var phoneNumberTxt: EditText? = null
    private var ccp: CountryCodePicker? = null
/**
 * Assigned only by initView; both verifyPhoneNumber calls pass it, so initView must run before
 * either of them.
 */
private lateinit var    mCallbacks:PhoneAuthProvider.OnVerificationStateChangedCallbacks
    /**
     * Full number with its country code, set at step 1; the resend link force-unwraps it, so step
     * 1 must have run first.
     */
    var phoneNumber:String?=null
    /**
     * Set by onCodeSent; it stays null until a code has been sent, and the resend call then passes
     * null.
     */
    private var mResendToken: PhoneAuthProvider.ForceResendingToken? = null
    private  var isResend = false
    /**
     * Step of the shared login button: 0 email login, 1 send the SMS, 2 check the typed code, 3
     * create the user record and open MainActivity.
     */
    var myCase = 0
        /**
         * The record that phoneSignIn builds and writes for a new uid.
         */
        var user: User? = null
        /**
         * Deserialized from the whole "Users" node, not from one user's child.
         */
        var mUser: User? = null
        /**
         * True after a sign-in whose account creation and last sign-in timestamps are equal, false
         * after any other successful phone sign-in.
         */
        var isMember = false
        /**
         * Set only inside the delayed block in phoneSignIn and never set back to false, so once it
         * is true, each later call that reaches the isUsed check returns false.
         */
        var isUsed = false
        private lateinit var mDatabase: DatabaseReference
/**
 * Replaced by the id from onCodeSent; step 2 passes whatever value it holds at click time.
 */
var mVerificationId="default"
        /**
         * Created in onCreate before the Facebook callback is registered; onActivityResult hands
         * it the login results.
         */
        private lateinit var callbackManager: CallbackManager
        /**
         * Uid last saved by saveUID, loaded by getUID; it is "" when nothing has been stored.
         */
        var myUID: String? = ""
        var dsUserName:String?=""
        var userNumber=""

    /**
     * Shows the chooser each time the screen returns: the three method entries appear and all step
     * views are hidden. myCase is not reset here, so it keeps its last value until a method entry
     * is tapped.
     */
    override fun onResume() {
        super.onResume()
            findViewById<TextView>(R.id.phoneLogin).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.phoneIcon).visibility = View.VISIBLE
            findViewById<TextView>(R.id.emailLogin).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.emailIcon).visibility = View.VISIBLE

            findViewById<TextView>(R.id.myFbLogin).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.fbIcon).visibility = View.VISIBLE

            findViewById<Button>(R.id.LoginBtn).visibility = View.GONE
            findViewById<TextView>(R.id.forgotPass).visibility = View.GONE
            findViewById<EditText>(R.id.LoginEmail).visibility = View.GONE
            findViewById<EditText>(R.id.LoginPassword).visibility = View.GONE
            findViewById<TextView>(R.id.SIGNIN_text).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.UserNameRL).visibility = View.GONE
            findViewById<EditText>(R.id.userCode).visibility = View.GONE
            findViewById<Button>(R.id.namingUser).visibility = View.GONE
    }

    /**
     * Returns false when there is no active network, otherwise that network's connected state.
     */
    private fun isConnected(): Boolean {
        val  cm = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val  activeNetwork = cm.activeNetworkInfo
        return activeNetwork?.isConnected ?: false
    }
    /**
     * Called when an email login succeeds for an unverified address; with no signed-in user the
     * safe call sends nothing and no toast appears.
     */
    private fun sendEmailVerification() {
        // Send verification email
        val user = FirebaseAuth.getInstance().currentUser
        user?.sendEmailVerification()
                ?.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        Toast.makeText(applicationContext,"Email de vérification envoyé à ${user.email}",Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(applicationContext,"Échec d'envoi du courrier électronique de vérification.",Toast.LENGTH_SHORT).show()

                    }
                }
    }
/**
 * Builds a new callbacks object on each step-1 click, before the SMS request that receives it is
 * made.
 */
fun  initView(){
    mCallbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        // Fires when Firebase verifies the number without a typed code, such as by instant
        // verification or automatic SMS retrieval, so sign-in starts at once.
        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
            dismissProgressDialog()
            signInWithPhoneAuthCredential(credential)
        }

        override fun onVerificationFailed(e: FirebaseException) {
            dismissProgressDialog()
            // The retry dialog restarts the activity, so every field goes back to its initial
            // value.
            notifyUserAndRetry("La vérification de votre numéro de téléphone a échoué. Réessayez SVP! ► $e")
        }

        override fun onCodeSent(verificationId: String,token: PhoneAuthProvider.ForceResendingToken) {

             dismissProgressDialog()
            showToast("Le code est envoyé avec succes")
              // Step 2 turns this id and the typed code into a credential.
              mVerificationId = verificationId
            mResendToken = token
        }

        // Called when automatic retrieval has not succeeded within the 60-second timeout passed to
        // verifyPhoneNumber.
        override fun onCodeAutoRetrievalTimeOut(verificationId: String) {
            dismissProgressDialog()
            notifyUserAndRetry("Délai de récupération automatique du code expiré. Réessayez SVP!")
        }
    }
}
    /**
     * Starts a fresh copy of this activity and finishes the current one, which discards myCase,
     * the verification id and the resend token.
     */
    private fun showLoginActivity() {
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }
    /**
     * getPreferences keeps one private file per activity class, so the uid is only visible to this
     * activity.
     */
    private fun saveUID(idUser:String) {
        val sharedPref =getPreferences(Context.MODE_PRIVATE)
        if (sharedPref != null) {
            val editor = sharedPref.edit()
            editor.putString("myUID", idUser)
            editor.apply()
        }
    }
    /**
     * Puts "" into myUID when no uid has been saved.
     */
    private fun getUID() {
        val sharedPref =getPreferences(Context.MODE_PRIVATE)
          if (sharedPref != null) {
            myUID=sharedPref.getString("myUID","")
        }
    }
    /**
     * Called from step 2 with mVerificationId and the typed code; the result arrives in
     * signInWithPhoneAuthCredential.
     */
    internal fun verifyPhoneNumberWithCode(verificationId: String, code: String) {
    val credential = PhoneAuthProvider.getCredential(verificationId, code)
    signInWithPhoneAuthCredential(credential)
    }
    /**
     * Same request as startPhoneNumberVerification but with the token from onCodeSent, so Firebase
     * sends a new SMS for the same number.
     */
    private fun resendVerificationCode(phoneNumber: String, token: PhoneAuthProvider.ForceResendingToken?) {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber, // Phone number to verify
                    60, // Timeout duration
                    TimeUnit.SECONDS, // Unit of timeout
                    this, // Activity (for callback binding)
                    mCallbacks, // OnVerificationStateChangedCallbacks
                    token
            )
            // ForceResendingToken from callbacks
    }
    /**
     * Returns false when no one is signed in, when the uid matches the stored one, or when isUsed
     * is already set; callers open MainActivity on false. Returns true once the read that writes a
     * new User record, when the uid has none, has been issued.
     */
    fun phoneSignIn(gender:RadioButton):Boolean{
        // The name area is shown first, so it stays visible even when the method returns early.
        findViewById<RelativeLayout>(R.id.UserNameRL).visibility = View.VISIBLE
        val authUser    = FirebaseAuth.getInstance().currentUser
        if (authUser!=null){
            // Loads the stored uid so the comparison below sees the value saved by the latest
            // call.
            getUID()
               // A uid that matches the stored one counts as already set up; no database read is
               // made and the caller opens MainActivity.
               if ( authUser.uid==myUID){
                   dismissProgressDialog()
                   return  false
               }
               else{
                   // Saved before the read completes, so a second call right away finds a match.
                   // Example: the first call saves uid X and returns true; the second reads X back
                   // and returns false.
                   saveUID(authUser.uid)
                   // A single read of the whole "Users" node; its result arrives later on the main
                   // thread.
                   val rootRefU = FirebaseDatabase.getInstance().getReference("Users")
                   rootRefU.addListenerForSingleValueEvent(object : ValueEventListener {
                       override fun onDataChange(dataSnapshot: DataSnapshot) {
                           mUser = dataSnapshot.getValue(User::class.java)

                           // After 5 seconds, sets isUsed when the uid already has a record or the
                           // name read from the node is empty.
                           Handler().postDelayed({
                               dsUserName = mUser?.name
                               if (dataSnapshot.hasChild(authUser.uid) || dsUserName == "") {
                                   dismissProgressDialog()
                                   isUsed = true
                               }
                           }, 5000)
                           // An existing record is kept; only a uid without one gets a new record.
                           if (dataSnapshot.hasChild(authUser.uid)) return
                           // Only uids with no record get this far.
                           showProgressDialog("Création du compte...")
                           val userName =findViewById<EditText>(R.id.userName).text.toString()
                           mDatabase = FirebaseDatabase.getInstance().reference
                           // The new record gets the typed name, a fixed email, the label of the
                           // checked radio button, zeroed numeric fields and the value of
                           // IsSameDay().isTheDay().
                           user = User(userName, "email@gmail.com", findViewById<RadioButton>(findViewById<RadioGroup>(R.id.radioGrp).checkedRadioButtonId).text.toString(), 0.0f, 0.0f, 0.0f, 0.0f, "","",IsSameDay().isTheDay())
                           // setValue replaces the whole child under the uid; the toast reports
                           // how the write ended.
                           FirebaseDatabase.getInstance().getReference("Users").child(authUser.uid).setValue(user)
                                   .addOnCompleteListener(OnCompleteListener<Void> { task ->
                                       if (task.isSuccessful) {
                                           Toast.makeText(this@LoginActivity, "Enregistré avec succès", Toast.LENGTH_LONG).show()
                                       } else {
                                           Toast.makeText(applicationContext, "Echec! ", Toast.LENGTH_LONG).show()
                                       }
                                   })
                           // The database write finishes later; the progress view is hidden as
                           // soon as it is issued.
                           dismissProgressDialog()
                       }
                       // A cancelled read leaves no record and shows no message.
                       override fun onCancelled(databaseError: DatabaseError) {
                       }
                   })
                   // The listener above runs later, so this check sees only isUsed as set by an
                   // earlier call's delayed block.
                   if (isUsed) {
                       dismissProgressDialog()
                       return false
                   }

                   // True only means the read was issued; the record may not exist yet.
                   return  true
               }


        }
        else{
            // With no signed-in user the caller goes straight to MainActivity.
            return false}

    }
    /**
     * Signs in with an SMS credential from step 2 or from onVerificationCompleted; the result
     * moves the UI according to myCase at that moment.
     */
    private  fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        val user = task.result?.user
                        val creationTimestamp = user?.metadata?.creationTimestamp
                        val lastSignInTimestamp = user?.metadata?.lastSignInTimestamp
                        // Equal timestamps mean the account was created by this sign-in. Example:
                        // a brand-new account has both values set to the same instant, while a
                        // returning user's last sign-in is later than its creation.
                        if (creationTimestamp == lastSignInTimestamp) {
                            isMember = true
                            // myCase is still 2 when automatic verification signs in before the
                            // verify click; the code field is shown again with the resend link.
                            if (myCase == 2) {
                                dismissProgressDialog()
                                findViewById<EditText>(R.id.userCode).visibility = View.VISIBLE
                                phoneNumberTxt?.visibility = View.GONE
                                findViewById<EditText>(R.id.userCode)?.text?.clear()
                                findViewById<EditText>(R.id.userCode)?.hint = "Entrer le code de vérification"
                                findViewById<TextView>(R.id.forgotPass).visibility = View.VISIBLE
                            }
                        } else {
                            isMember = false
                            // A returning user at step 2 or 3 goes to MainActivity; this activity
                            // is not finished.
                            if (myCase== 2 || myCase== 3) {
                                dismissProgressDialog()
                                val main = Intent(this,MainActivity::class.java)
                                main.putExtra("Methode","Phone")
                                startActivity(main)
                            }
                        }
                    } else {
// Sign in failed, display a message
                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
// The verification code entered was invalid
                            Toast.makeText(this, "Code invalide. " + task.exception, Toast.LENGTH_SHORT).show()
                        }
                        // Back to the code step, so the next click verifies a code again.
                        if (myCase == 3) {
                            myCase = 2
                            mLoginbtn.text = getString(R.string.verify_code)
                            findViewById<EditText>(R.id.userCode).visibility = View.VISIBLE
                        }
                    }
                }
    }
    /**
     * The overlay is a layout inside this screen; each call replaces its text and starts the
     * animation.
     */
    internal fun showProgressDialog(message: String) {
        findViewById<RelativeLayout>(R.id.progressRL).visibility = View.VISIBLE
        findViewById<TextView>(R.id.progressBarTextView).text = message
        findViewById<AVLoadingIndicatorView>(R.id.avi).show()
    }
    fun dismissProgressDialog() {
        findViewById<RelativeLayout>(R.id.progressRL).visibility = View.GONE
        findViewById<AVLoadingIndicatorView>(R.id.avi).hide()
    }
    /**
     * Both buttons restart the activity, so every retry starts again from the chooser.
     */
    fun notifyUserAndRetry(message: String) {
    val  builder = AlertDialog.Builder(this)
        builder.setMessage(message)
        builder.setPositiveButton("Ok",  DialogInterface.OnClickListener { di, i -> showLoginActivity() })
        builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { di, i -> showLoginActivity() })
        builder.create().show()

    }
    /**
     * Asks Firebase to send an SMS with a 60-second timeout; the callbacks report the result, and
     * passing this activity ties them to its lifecycle.
     */
    internal fun startPhoneNumberVerification(phoneNumber: String, mCallbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks)
            }

    /**
     * Short toast shown from the verification callbacks.
     */
    internal fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
    override fun onDestroy() {
        super.onDestroy()
        finish()
    }
    /**
     * The resend link is disabled when tapped and enabled again 30 seconds later, which allows one
     * resend per 30 seconds.
     */
    private fun repeatSend() {
        Handler().postDelayed({
            findViewById<TextView>(R.id.forgotPass).isEnabled=true
        }, 30000)
    }
    /**
     * Exchanges the Facebook access token for a Firebase credential and signs in with it.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        showProgressDialog("Connexion par Facebook en cours")
        val credential = FacebookAuthProvider.getCredential(token.token)
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        val user = task.result?.user
                        val creationTimestamp = user?.metadata?.creationTimestamp
                        val lastSignInTimestamp = user?.metadata?.lastSignInTimestamp
                        // A Facebook account signing in for the first time gets the name step
                        // instead of the method choices.
                        if (creationTimestamp == lastSignInTimestamp) {
                            findViewById<TextView>(R.id.phoneLogin).visibility = View.GONE
                            findViewById<ImageView>(R.id.phoneIcon).visibility = View.GONE
                            findViewById<TextView>(R.id.emailLogin).visibility = View.GONE
                            findViewById<ImageView>(R.id.emailIcon).visibility = View.GONE

                            mLoginbtn.visibility = View.VISIBLE
                            dismissProgressDialog()
                            mLoginbtn.text=getString(R.string.SE_CONNECTER)
                            findViewById<TextView>(R.id.myFbLogin).visibility = View.GONE
                            findViewById<ImageView>(R.id.fbIcon).visibility = View.GONE
                            findViewById<TextView>(R.id.forgotPass).visibility = View.GONE
                            findViewById<EditText>(R.id.LoginEmail).visibility = View.GONE
                            findViewById<EditText>(R.id.LoginPassword).visibility = View.GONE
                            findViewById<Button>(R.id.namingUser).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.UserNameRL).visibility = View.VISIBLE
                            // Sets step 3, so the naming button and the login button both run the
                            // user-record step.
                            myCase=3
                        }
                        else{
                            // An existing Facebook account opens MainActivity with the same
                            // "Phone" extra as the phone path.
                            dismissProgressDialog()
                            val main = Intent(this,MainActivity::class.java)
                            main.putExtra("Methode","Phone")
                            startActivity(main)
                        }
                    } else {
// Sign in failed, display a message
                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
                            // Only invalid credentials get a message here.
                            Toast.makeText(this, "Code invalide. " + task.exception, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
        }
     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_login)
         mAuth = FirebaseAuth.getInstance()
         ccp = findViewById(R.id.myCcp)
         // The country picker stays hidden until the phone method is chosen.
         ccp?.visibility = View.GONE
         mLoginbtn = findViewById(R.id.LoginBtn)
         mLoginRegisterBtn = findViewById(R.id.goToRegister)
         phoneNumberTxt = findViewById(R.id.phoneEdit)
         // Firebase sends its SMS and email messages in French.
         FirebaseAuth.getInstance().setLanguageCode("fr")
            mLoginEmail = findViewById(R.id.LoginEmail)
            mLoginPassword = findViewById(R.id.LoginPassword)
            val    radioGroup = findViewById<RadioGroup>(R.id.radioGrp)
            // The layout needs a radio button checked by default. With none checked the id is -1,
            // findViewById returns null, and the cast throws. phoneSignIn reads the checked one again.
            val gender = findViewById<View>(radioGroup.checkedRadioButtonId) as RadioButton
            // Hides the chooser and sets the single login-button listener, replacing any earlier
            // one. clickedBtn is fixed when the listener is set, but myCase is read at click time.
            val loginBtnFun = fun(clickedBtn: String){
                findViewById<TextView>(R.id.phoneLogin).visibility = View.GONE
                findViewById<ImageView>(R.id.phoneIcon).visibility = View.GONE
                findViewById<TextView>(R.id.emailLogin).visibility = View.GONE
                findViewById<ImageView>(R.id.emailIcon).visibility = View.GONE
                findViewById<Button>(R.id.LoginBtn).visibility = View.VISIBLE

                mLoginbtn.setOnClickListener {

                    // The email branch runs only for a non-phone choice at step 0; every other
                    // pair of values falls through to the phone steps below.
                    if (clickedBtn != "Phone" && myCase == 0) {
                        val mail = mLoginEmail.text.toString().trim()
                        val paswrd = mLoginPassword.text.toString().trim()

                        // Checks run in order: empty email, empty password, email format. The
                        // first failure marks its field, moves focus there and stops the click.
                        if (TextUtils.isEmpty(mail)) {
                            mLoginEmail.error = "Entrer Email"
                            mLoginEmail.requestFocus()
                            return@setOnClickListener
                        }

                        if (TextUtils.isEmpty(paswrd)) {
                            mLoginPassword.error = "Entrer le mot de passe"
                            mLoginPassword.requestFocus()
                            return@setOnClickListener
                        }

                        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                            mLoginEmail.error = "Entrer un Email correct"
                            mLoginEmail.requestFocus()
                            return@setOnClickListener
                        } else {
                            // Passes the trimmed email and password to loginUser.
                            loginUser(mail, paswrd)
                        }
                    } else {
                        if (myCase == 1) {
                            showProgressDialog("Vérification en cours...")
                            // The picker's code with its plus sign is put before the typed number,
                            // e.g. "+33" and "600000000" give "+33600000000".
                            val code = ccp?.selectedCountryCodeWithPlus
                            phoneNumber = phoneNumberTxt?.text.toString()
                            userNumber = phoneNumberTxt?.text.toString()
                            phoneNumber = "$code$phoneNumber"
                            // The combined string is never empty once a prefix is present, so the
                            // raw field text is what catches an empty number.
                            if (TextUtils.isEmpty(phoneNumber) || phoneNumberTxt?.text.toString() == "") {
                                phoneNumberTxt?.error = "Numéro de téléphone invalide."
                                dismissProgressDialog()
                                return@setOnClickListener
                            } else {
                                // Must run before the request below, which passes the callbacks it
                                // creates.
                                initView()
                                if (phoneNumber!!.isNotEmpty()) {
                                    startPhoneNumberVerification(phoneNumber!!, mCallbacks)
                                    ccp?.visibility = View.GONE
                                    findViewById<TextView>(R.id.forgotPass).text = getString(R.string.resend_verification_code)
                                    mLoginbtn.text = getString(R.string.verify_code)
                                    findViewById<EditText>(R.id.userCode)?.visibility = View.VISIBLE
                                    findViewById<EditText>(R.id.phoneEdit).visibility = View.GONE
                                    findViewById<EditText>(R.id.userCode)?.hint = "Entrer le code de vérification"
                                    findViewById<TextView>(R.id.forgotPass).visibility = View.VISIBLE
                                    // The next click checks the code.
                                    myCase = 2
                                } else {
                                    showToast("Veuillez entrer un numéro valide pour continuer !")
                                    return@setOnClickListener
                                }
                            }
                        }
                        else if (myCase== 2) {
                            showProgressDialog("Vérification du code")
                            // An empty code field is marked and the overlay is hidden before the
                            // click returns.
                            if (TextUtils.isEmpty(findViewById<EditText>(R.id.userCode)?.text.toString()) || findViewById<EditText>(R.id.userCode)?.text.toString()=="") {
                                findViewById<EditText>(R.id.userCode)?.error ="Le champ du code est vide"
                                dismissProgressDialog()
                                return@setOnClickListener
                            } else {
                                // Verification runs only when the button label equals this exact
                                // text. With any other label the UI still moves to the name step,
                                // and myCase stays 2.
                                if (mLoginbtn.text=="Vérifier le code") {
                                    verifyPhoneNumberWithCode(mVerificationId,findViewById<EditText>(R.id.userCode).text.toString())
                                    // Sign-in is still running when the overlay is hidden and step
                                    // 3 is set; a failed sign-in puts myCase back to 2.
                                    dismissProgressDialog()
                                    myCase=3
                                }
                               // Switches the screen to the name step.
                               mLoginbtn.text= getString(R.string.se_connecter)

                                findViewById<TextView>(R.id.forgotPass).visibility = View.GONE
                                findViewById<EditText>(R.id.userCode).visibility=View.GONE
                                findViewById<RelativeLayout>(R.id.UserNameRL).visibility = View.VISIBLE
                            }
                        }
                        else if (myCase == 3) {
                            findViewById<TextView>(R.id.forgotPass).visibility = View.GONE
                            findViewById<EditText>(R.id.userCode).visibility=View.GONE
                            findViewById<RelativeLayout>(R.id.UserNameRL).visibility = View.VISIBLE
                            // Called twice: the first call saves the uid and may start the record
                            // write, and the second then finds the uid stored and returns false,
                            // unless no user is signed in, in which case both return false.
                            phoneSignIn(gender)

                            if (! phoneSignIn(gender)){
                                // The intent is built with the enclosing activity as its context.
                                val main = Intent(this,MainActivity::class.java)
                                main.putExtra("Methode","Phone")
                                startActivity(main)
                            }
                            // Goes back to step 1 with the send label, so the next click starts a
                            // new phone verification.
                            myCase =1
                            mLoginbtn.text = getString(R.string.send)
                        }
                    }
                }}
            // The phone text and the phone icon do the same thing: hide Facebook, label the
            // buttons for sending, set step 1 and show the number field and picker.
            findViewById<TextView>(R.id.phoneLogin).setOnClickListener {
                findViewById<TextView>(R.id.myFbLogin).visibility = View.GONE
                findViewById<ImageView>(R.id.fbIcon).visibility = View.GONE
                    mLoginbtn.text = getString(R.string.send)
                    findViewById<TextView>(R.id.forgotPass).text = getString(R.string.resend_verf_code)
                myCase = 1
                    findViewById<EditText>(R.id.phoneEdit).visibility = View.VISIBLE
                    ccp?.visibility = View.VISIBLE
                    loginBtnFun("Phone")
                }
            findViewById<ImageView>(R.id.phoneIcon).setOnClickListener {
                findViewById<TextView>(R.id.myFbLogin).visibility = View.GONE
                findViewById<ImageView>(R.id.fbIcon).visibility = View.GONE
                mLoginbtn.text = getString(R.string.send)
                findViewById<TextView>(R.id.forgotPass).text = getString(R.string.resend_verf_code)
                myCase = 1
                findViewById<EditText>(R.id.phoneEdit).visibility = View.VISIBLE
                ccp?.visibility = View.VISIBLE
                loginBtnFun("Phone")
            }
            // The email text and the email icon do the same thing: show the email fields and the
            // password-reset link, then set step 0.
            findViewById<TextView>(R.id.emailLogin).setOnClickListener {
            findViewById<TextView>(R.id.myFbLogin).visibility = View.GONE
            findViewById<ImageView>(R.id.fbIcon).visibility = View.GONE
            findViewById<TextView>(R.id.forgotPass).text = getString(R.string.resetpass)
            mLoginbtn.text = getString(R.string.se_connecter)
            myCase = 0
                findViewById<TextView>(R.id.forgotPass).text = getString(R.string.resetpass)
                findViewById<TextView>(R.id.forgotPass).visibility = View.VISIBLE
                findViewById<EditText>(R.id.LoginEmail).visibility = View.VISIBLE
                findViewById<EditText>(R.id.LoginPassword).visibility = View.VISIBLE

                loginBtnFun("")
            }
            findViewById<ImageView>(R.id.emailIcon).setOnClickListener {
                findViewById<TextView>(R.id.myFbLogin).visibility = View.GONE
                findViewById<ImageView>(R.id.fbIcon).visibility = View.GONE
                findViewById<TextView>(R.id.forgotPass).text = getString(R.string.resetpass)
                mLoginbtn.text = getString(R.string.se_connecter)
                myCase = 0
                findViewById<TextView>(R.id.forgotPass).text = getString(R.string.resetpass)
                findViewById<TextView>(R.id.forgotPass).visibility = View.VISIBLE
                findViewById<EditText>(R.id.LoginEmail).visibility = View.VISIBLE
                findViewById<EditText>(R.id.LoginPassword).visibility = View.VISIBLE
                loginBtnFun("")
            }

        // Only shown for a new Facebook account; it uses the same double call as step 3.
        findViewById<Button>(R.id.namingUser).setOnClickListener{
            phoneSignIn(gender)
            if (! phoneSignIn(gender)){
                val main = Intent(this,MainActivity::class.java)
                main.putExtra("Methode","Phone")
                startActivity(main)
            }
        }

        mLoginEmail = findViewById(R.id.LoginEmail)
            mLoginPassword = findViewById(R.id.LoginPassword)
            mAuth = FirebaseAuth.getInstance()
            // With no connected network, Wi-Fi is switched on.
            wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (!isConnected()) {
                wifiManager!!.isWifiEnabled=true }
            // The register text and its icon both open RegisterActivity and finish this screen.
            mLoginRegisterBtn.setOnClickListener {
                val intent = Intent(applicationContext, RegisterActivity::class.java)
                startActivity(intent)
                finish()
            }
            findViewById<ImageView>(R.id.goToRegisterIcon).setOnClickListener {
                val intent = Intent(applicationContext, RegisterActivity::class.java)
                startActivity(intent)
                finish()
            }

        // The link's label decides what it does: the resend text resends the SMS, and any other
        // text opens ResetPasswordActivity. Resending needs phoneNumber from step 1 and initView's
        // callbacks.
        findViewById<TextView>(R.id.forgotPass).setOnClickListener {
            if (findViewById<TextView>(R.id.forgotPass).text=="Renvoyer le code de vérification"){
                myCase=2
                resendVerificationCode(phoneNumber!!, mResendToken)
              isResend=true
                findViewById<TextView>(R.id.forgotPass).isEnabled=false
                  repeatSend()
            }else{
                val intent = Intent(applicationContext, ResetPasswordActivity::class.java)
                startActivity(intent)
            }
        }
         // Created before the callback is registered, and used by onActivityResult.
         callbackManager = CallbackManager.Factory.create()
        // Requests the email and public profile permissions from Facebook.
        findViewById<LoginButton>(R.id.buttonFacebookLogin).setReadPermissions("email", "public_profile")
        findViewById<LoginButton>(R.id.buttonFacebookLogin).registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                handleFacebookAccessToken(loginResult.accessToken)
            }
            override fun onCancel() {
                dismissProgressDialog()
            }
            override fun onError(error: FacebookException) {
                dismissProgressDialog()
            }

        })
        // The visible Facebook text clicks the LoginButton for the user.
        findViewById<TextView>(R.id.myFbLogin).setOnClickListener { findViewById<LoginButton>(R.id.buttonFacebookLogin).performClick() }
    }

    /**
     * The Facebook SDK delivers its login result here, so forwarding to callbackManager is what
     * makes the FacebookCallback fire.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * After a successful sign-in, a verified address opens MainActivity with an empty "Methode"
     * and finishes, while an unverified one only gets a verification email.
     */
    internal fun loginUser(mail: String, paswrd: String) {
        showProgressDialog("Attendez SVP...")
        mAuth.signInWithEmailAndPassword(mail, paswrd)
                .addOnCompleteListener(this) { task ->
                    if (task.isSuccessful) {
                        // A user is signed in here, because the sign-in task has just succeeded.
                        if (!FirebaseAuth.getInstance().currentUser!!.isEmailVerified) {
                            sendEmailVerification()
                        } else {
                              dismissProgressDialog()
                            val  intent = Intent(applicationContext, MainActivity::class.java).also { intent->
                                intent.putExtra("Methode","")
                            }
                            startActivity(intent)
                            finish()
                        } }
                    else if (task.exception.toString() == "com.google.firebase.auth.FirebaseAuthInvalidUserException: There is no user record corresponding to this identifier. The user may have been deleted.") {
                            mLoginEmail.error = "Cet email est incorrect ou il n'y a pas d'enregistrement d'utilisateur correspondant à cet identifiant sur Fneclis!" }
                    else if (task.exception.toString()== "com.google.firebase.auth.FirebaseAuthInvalidCredentialsException: The password is invalid or the user does not have a password." ) {
                            mLoginPassword.error = "Le mot de passe est invalide!"
                    }
                    else if (isConnected())
                        Toast.makeText(applicationContext, "Echec! \n ${task.exception}", Toast.LENGTH_LONG).show()
                    // The connectivity check runs after every outcome, and the overlay is hidden
                    // last in every case.
                    if (!isConnected())
                        Toast.makeText(applicationContext, "Connecter à Internet, SVP!", Toast.LENGTH_SHORT).show()
                    dismissProgressDialog()
                }

    }
}
