/*
 * Drives the sign-in, password reset and registration screens through Robolectric and checks their
 * field errors, toasts, started intents and the stored user record. Tests launch real activities
 * through launch, which keeps their controllers so stop can pause and stop them afterwards.
 * Accounts come from account with unique emails, so tests never collide over auth state that lasts
 * for the whole JVM. The helpers type into fields, click and then run the main looper, so posted
 * work and listeners finish before the assertions read errors, toasts or the next started intent.
 */
package com.elvevex.fneclis

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val auth = FirebaseAuth.getInstance()

    @Before
    fun setUp() = AppTestSupport.setUp()

    /**
     * Every launched controller lands here, and stop walks the list after each test.
     */
    private val started = ArrayList<ActivityController<*>>()

    @After
    fun stop() = started.forEach { it.pause().stop() }

    /**
     * setup() takes the activity through create, start and resume before the test touches it.
     */
    private fun <T : Activity> launch(c: Class<T>, i: Intent? = null): T = Robolectric.buildActivity(c, i).setup().also { started += it }.get()
    /**
     * Idling after the click lets the work the click posts to the main thread run before the
     * caller asserts.
     */
    private fun Activity.click(id: Int) { findViewById<View>(id).performClick(); AppTestSupport.idle() }
    /**
     * The old error is cleared before typing, so err afterwards shows only what the next click
     * set.
     */
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).run { error = null; setText(s) }
    private fun Activity.err(id: Int) = findViewById<EditText>(id).error?.toString()
    /**
     * nextStartedActivity removes the intent it returns, so consecutive calls see successive
     * starts and then null once none remain.
     */
    private fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun email() = AppTestSupport.unique("u") + "@mail.com"

    /**
     * The verification call happens only when verified is true, and it must come while the new
     * user is still current, before signOut.
     */
    private fun account(verified: Boolean, signOut: Boolean = true): String {
        val e = email()
        auth.createUserWithEmailAndPassword(e, "secret1")
        if (verified) auth.currentUser!!.sendEmailVerification()
        if (signOut) auth.signOut()
        return e
    }

    /**
     * MainActivity gets an empty Methode extra, the same value the login screen passes, as
     * emailSignInOpensMain checks.
     */
    private fun main() = launch(MainActivity::class.java, Intent().putExtra("Methode", ""))

    private fun login(e: String, p: String, a: Activity) {
        a.type(R.id.LoginEmail, e); a.type(R.id.LoginPassword, p); a.click(R.id.LoginBtn)
    }

    @Test
    fun startKeepsSignedInUser() {
        account(verified = true, signOut = false)
        val m = main()
        AppTestSupport.idle()
        // A signed-in account created with verified set stays on MainActivity, with a success
        // toast and no redirect.
        assertEquals("Se connecter avec succès", toast())
        assertNull(m.next())
    }

    @Test
    fun startSendsSignedOutAndUnverifiedUsersToLogin() {
        // Launched with no intent at all, then again for an unverified account that is still
        // signed in; both cases go to login.
        assertEquals(LoginActivity::class.java.name, launch(MainActivity::class.java).next()!!.component!!.className)
        account(verified = false, signOut = false)
        assertEquals(LoginActivity::class.java.name, main().next()!!.component!!.className)
    }

    @Test
    fun emailSignInOpensMain() {
        val e = account(verified = true)
        val a = launch(LoginActivity::class.java)
        a.click(R.id.emailLogin)
        login(e, "secret1", a)
        val i = a.next()!!
        assertEquals(MainActivity::class.java.name, i.component!!.className)
        assertEquals("", i.getStringExtra("Methode"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun emailSignInErrors() {
        val e = account(verified = true)
        val a = launch(LoginActivity::class.java)
        a.click(R.id.emailIcon)
        // Each call retypes both fields, which clears the earlier errors, so each assertion sees
        // only that attempt's error. The checks run as empty email, empty password, email format,
        // unknown account, then wrong password.
        login("", "x", a)
        assertEquals("Entrer Email", a.err(R.id.LoginEmail))
        login(e, "", a)
        assertEquals("Entrer le mot de passe", a.err(R.id.LoginPassword))
        login("bad@", "x", a)
        assertEquals("Entrer un Email correct", a.err(R.id.LoginEmail))
        login(email(), "secret1", a)
        assertEquals("Cet email est incorrect ou il n'y a pas d'enregistrement d'utilisateur correspondant à cet identifiant sur Fneclis!", a.err(R.id.LoginEmail))
        login(e, "wrong1", a)
        assertEquals("Le mot de passe est invalide!", a.err(R.id.LoginPassword))
        assertNull(a.err(R.id.LoginEmail))
        assertNull(a.next())
        // After every failed attempt the progress overlay is hidden again.
        assertEquals(View.GONE, a.findViewById<View>(R.id.progressRL).visibility)
    }

    @Test
    fun unverifiedSignInSendsMailAndStays() {
        val e = account(verified = false)
        val a = launch(LoginActivity::class.java)
        a.click(R.id.emailLogin)
        login(e, "secret1", a)
        // An unverified account gets a fresh verification email instead of being let in.
        assertEquals("Email de vérification envoyé à $e", toast())
        assertNull(a.next())
        assertFalse(a.isFinishing)
    }

    @Test
    fun passwordResetSendsMailAndReturnsToLogin() {
        val e = account(verified = true)
        val l = launch(LoginActivity::class.java)
        l.click(R.id.emailLogin)
        l.click(R.id.forgotPass)
        val r = AppTestSupport.follow(l)
        assertTrue(r is ResetPasswordActivity)
        r.type(R.id.resetEmail, e)
        r.click(R.id.resetBtn)
        assertEquals("Email de réinitialisation envoyé à $e", toast())
        assertEquals(LoginActivity::class.java.name, r.next()!!.component!!.className)
        assertTrue(r.isFinishing)
    }

    @Test
    fun passwordResetErrors() {
        val r = launch(ResetPasswordActivity::class.java)
        r.type(R.id.resetEmail, ""); r.click(R.id.resetBtn)
        assertEquals("Entrer Email", r.err(R.id.resetEmail))
        r.type(R.id.resetEmail, "bad.mail"); r.click(R.id.resetBtn)
        assertEquals("Entrer un Email correct", r.err(R.id.resetEmail))
        r.type(R.id.resetEmail, email()); r.click(R.id.resetBtn)
        // An address with no account makes the reset request fail and leaves the screen open.
        assertTrue(toast().startsWith("Echec!"))
        assertNull(r.next())
        assertFalse(r.isFinishing)
    }

    private fun register(a: Activity, n: String, e: String, p: String, c: String) {
        a.type(R.id.Name, n); a.type(R.id.RegisterEmail, e); a.type(R.id.RegisterPassword, p); a.type(R.id.ConfirmPass, c)
        a.click(R.id.RegisterBtn)
    }

    /**
     * Both register links finish the login screen and start RegisterActivity, which follow then
     * builds.
     */
    private fun registerScreen(from: Int): Activity {
        val l = launch(LoginActivity::class.java)
        l.click(from)
        assertTrue(l.isFinishing)
        return AppTestSupport.follow(l).also { assertTrue(it is RegisterActivity) }
    }

    @Test
    fun registrationCreatesAccountAndRecord() {
        val r = registerScreen(R.id.goToRegister)
        val e = email()
        r.findViewById<RadioButton>(R.id.female).isChecked = true
        register(r, "Lina", e, "secret1", "secret1")
        assertEquals(MainActivity::class.java.name, r.next()!!.component!!.className)
        // The new record holds the chosen gender as Femme, zero for every point total, empty
        // extras and the current day from IsSameDay.
        assertEquals(User("Lina", e, "Femme", 0f, 0f, 0f, 0f, "", "", IsSameDay().isTheDay()), AppTestSupport.readUser(auth.currentUser!!.uid))
        assertEquals("Email de vérification envoyé à $e", r.findViewById<TextView>(R.id.myRegistrationText).text.toString())
        assertTrue(r.isFinishing)
    }

    @Test
    fun registrationErrors() {
        val used = account(verified = false)
        val r = registerScreen(R.id.goToRegisterIcon)
        // Each call fills one more field, so the sequence shows the order of checks: name, email
        // present, password, confirmation, matching passwords, and only then email format.
        register(r, "", "", "", "")
        assertEquals("Entrer le nom", r.err(R.id.Name))
        register(r, "Sam", "", "", "")
        assertEquals("Entrer Email", r.err(R.id.RegisterEmail))
        register(r, "Sam", "bad", "", "")
        assertEquals("Entrer le mot de passe", r.err(R.id.RegisterPassword))
        register(r, "Sam", "bad", "secret1", "")
        assertEquals("Confirmez le mot de passe", r.err(R.id.ConfirmPass))
        register(r, "Sam", "bad", "secret1", "secret2")
        assertEquals("Vous devez entrer le même mot de passe", r.err(R.id.ConfirmPass))
        // A mismatch marks both password fields.
        assertEquals("Les mots de passe ne sont pas les mêmes", r.err(R.id.RegisterPassword))
        register(r, "Sam", "bad", "secret1", "secret1")
        assertEquals("Le format d'email est incorrect", r.err(R.id.RegisterEmail))
        // An address already taken gets its own error on the email field.
        register(r, "Sam", used, "secret1", "secret1")
        assertEquals("Cette adresse email est déjà utilisée par un autre compte!", r.err(R.id.RegisterEmail))
        assertNull(r.next())
        assertEquals(View.GONE, r.findViewById<View>(R.id.progressRL).visibility)
    }

    @Test
    fun registrationPolicyDialogAndLoginLinks() {
        val r = launch(RegisterActivity::class.java)
        r.click(R.id.condText)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        // Each policy button opens a view intent whose data ends in the matching policy page name.
        for ((id, url) in listOf(R.id.privacyBtn to "privacy", R.id.contentBtn to "content")) {
            d.findViewById<View>(id).performClick()
            val i = r.next()!!
            assertEquals(Intent.ACTION_VIEW, i.action)
            assertTrue(i.dataString!!.endsWith("$url-policy.html"))
        }
        // The agree button closes the dialog, and both login links then start LoginActivity.
        d.findViewById<View>(R.id.agreePolBtn).performClick()
        assertFalse(d.isShowing)
        for (id in listOf(R.id.goToLogin, R.id.goToLoginIcon)) {
            r.click(id)
            assertEquals(LoginActivity::class.java.name, r.next()!!.component!!.className)
        }
    }
}
