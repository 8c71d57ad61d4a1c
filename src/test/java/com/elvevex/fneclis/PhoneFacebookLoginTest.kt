/*
 * Exercises LoginActivity's phone-number and Facebook sign-in paths against Firebase Auth and the
 * Users records. Codes are not known ahead of time: sms() reads them back from log lines tagged
 * PhoneAuthProvider, so a test can enter the exact code sent or a deliberately wrong one. The
 * helpers are extension functions on LoginActivity, so one test can drive several activity
 * instances in turn, signing out between them. A new account must pass a naming step before
 * MainActivity opens, while an existing record skips it and keeps its stored values.
 */
package com.elvevex.fneclis

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.elvevex.fneclis.AppTestSupport.idle
import com.elvevex.fneclis.AppTestSupport.idleFor
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.hbb20.CountryCodePicker
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhoneFacebookLoginTest {
    @Before fun setUp() = AppTestSupport.setUp()

    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private fun <T : View> LoginActivity.v(id: Int): T = findViewById(id)
    private fun LoginActivity.type(id: Int, s: String) = v<EditText>(id).setText(s)
    /**
     * Idles after each click so the Auth and database callbacks run before the next check.
     */
    private fun LoginActivity.click(id: Int) { v<View>(id).performClick(); idle() }
    /**
     * Returns codes in log order, so last() is the newest. The regex takes the six digits after
     * "code", and the !! fails the test if a matching line has none.
     */
    private fun sms(phone: String) = ShadowLog.getLogsForTag("PhoneAuthProvider")
        .filter { it.msg.startsWith("SMS to $phone :") }.map { Regex("code (\\d{6})").find(it.msg)!!.groupValues[1] }

    /**
     * entry is either the phoneLogin button or the phoneIcon. Country code 213 makes every number
     * "+213" followed by the typed digits.
     */
    private fun LoginActivity.sendCode(number: String, entry: Int = R.id.phoneLogin) {
        click(entry)
        v<CountryCodePicker>(R.id.myCcp).setCountryForPhoneCode(213)
        type(R.id.phoneEdit, number)
        click(R.id.LoginBtn)
    }

    private fun LoginActivity.enterCode(code: String) { type(R.id.userCode, code); click(R.id.LoginBtn) }

    private fun LoginActivity.assertMainStarted() {
        val next = shadowOf(this).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals("Phone", next.getStringExtra("Methode"))
    }

    @Test fun phoneNewAccountNamesItselfThenExistingOpensMain() {
        val number = AppTestSupport.unique("6")
        val name = AppTestSupport.unique("Phone")
        val a = login()
        a.sendCode(number)
        assertEquals("Le code est envoyé avec succes", ShadowToast.getTextOfLatestToast())
        assertEquals("Vérifier le code", a.v<Button>(R.id.LoginBtn).text.toString())
        // single() also checks that exactly one SMS went to this number.
        a.enterCode(sms("+213$number").single())
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(View.VISIBLE, a.v<View>(R.id.UserNameRL).visibility)
        a.type(R.id.userName, name)
        // Checking the female button must store the gender as "Femme".
        a.v<RadioButton>(R.id.female).isChecked = true
        a.click(R.id.LoginBtn)
        a.assertMainStarted()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val user = AppTestSupport.readUser(uid)!!
        assertEquals(name, user.name)
        assertEquals("Femme", user.gender)

        FirebaseAuth.getInstance().signOut()
        val b = login()
        // Enters through phoneIcon this time. last() is used because the log still holds the first
        // code.
        b.sendCode(number, R.id.phoneIcon)
        b.enterCode(sms("+213$number").last())
        b.assertMainStarted()
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(name, AppTestSupport.readUser(uid)!!.name)

        // Verified without typing the code, still at the code step: the app opens, no new SMS.
        FirebaseAuth.getInstance().signOut()
        val c = login()
        c.sendCode(number)
        val sent = sms("+213$number")
        // Calls the activity's verification directly with its stored verification id, so no code
        // is typed and no new SMS must be sent.
        c.verifyPhoneNumberWithCode(c.mVerificationId, sent.last())
        idle()
        c.assertMainStarted()
        assertEquals(sent.size, sms("+213$number").size)
    }

    @Test fun namingKeepsAnExistingRecord() {
        val number = AppTestSupport.unique("5")
        val a = login()
        a.sendCode(number)
        a.enterCode(sms("+213$number").single())
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The record is written after the code step but before naming, so the naming click must
        // not overwrite the name or the 12 points.
        FirebaseDatabase.getInstance().getReference("Users").child(uid)
            .setValue(User("Ali", "email@gmail.com", "Homme", 12f, 0f, 0f, 0f, "", "", "01 01 2020"))
        a.type(R.id.userName, "Autre")
        a.click(R.id.LoginBtn)
        a.assertMainStarted()
        val user = AppTestSupport.readUser(uid)!!
        assertEquals("Ali", user.name)
        assertEquals(12f, user.fneclisPoints)
    }

    @Test fun facebookNewAccountNamesItselfThenExistingOpensMain() {
        val name = AppTestSupport.unique("Fb")
        val a = login()
        a.click(R.id.myFbLogin)
        // A first Facebook login shows the naming views and starts nothing.
        assertEquals(View.VISIBLE, a.v<View>(R.id.namingUser).visibility)
        assertEquals(View.VISIBLE, a.v<View>(R.id.UserNameRL).visibility)
        assertNull(shadowOf(a).nextStartedActivity)
        a.type(R.id.userName, name)
        a.click(R.id.namingUser)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals(name, AppTestSupport.readUser(uid)!!.name)

        FirebaseAuth.getInstance().signOut()
        val b = login()
        b.click(R.id.myFbLogin)
        // On the second login the naming view stays hidden, and MainActivity opens with the same
        // uid.
        assertEquals(View.GONE, b.v<View>(R.id.namingUser).visibility)
        assertEquals(MainActivity::class.java.name, shadowOf(b).nextStartedActivity.component!!.className)
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    @Test fun phoneRulesEmptyFieldsResendLockAndWrongCode() {
        val number = AppTestSupport.unique("7")
        val a = login()
        // With an empty number, the field shows an error and nothing is sent. An empty number
        // would log "SMS to +213 :", which the prefix below matches.
        a.sendCode("")
        assertEquals("Numéro de téléphone invalide.", a.v<EditText>(R.id.phoneEdit).error?.toString())
        assertTrue(ShadowLog.getLogsForTag("PhoneAuthProvider").none { it.msg.startsWith("SMS to +213 ") })
        a.type(R.id.phoneEdit, number)
        a.click(R.id.LoginBtn)
        assertEquals(1, sms("+213$number").size)

        // An empty code sets an error and leaves the button at the code step.
        a.enterCode("")
        assertNotNull(a.v<EditText>(R.id.userCode).error)
        assertEquals("Vérifier le code", a.v<Button>(R.id.LoginBtn).text.toString())

        val resend = a.v<TextView>(R.id.forgotPass)
        assertEquals("Renvoyer le code de vérification", resend.text.toString())
        val toasts = ShadowToast.shownToastCount()
        // A resend sends a second SMS and shows exactly one new toast. The link stays disabled
        // through idleFor(29) and is enabled after the 30th unit.
        a.click(R.id.forgotPass)
        assertEquals(2, sms("+213$number").size)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("Le code est envoyé avec succes", ShadowToast.getTextOfLatestToast())
        assertFalse(resend.isEnabled)
        idleFor(29)
        assertFalse(resend.isEnabled)
        idleFor(1)
        assertTrue(resend.isEnabled)

        // Adds 1 to each digit modulo 10, so the code differs in every place, for example "480219"
        // becomes "591320".
        val wrong = sms("+213$number").last().map { '0' + (it - '0' + 1) % 10 }.joinToString("")
        a.enterCode(wrong)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Code invalide."))
        assertNull(shadowOf(a).nextStartedActivity)
        assertNull(FirebaseAuth.getInstance().currentUser)
        // Another click stays at the code step and opens nothing without a signed-in user.
        a.click(R.id.LoginBtn)
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("Vérifier le code", a.v<Button>(R.id.LoginBtn).text.toString())
        // The code from the resend signs the user in.
        a.enterCode(sms("+213$number").last())
        assertNotNull(FirebaseAuth.getInstance().currentUser)
    }
}
