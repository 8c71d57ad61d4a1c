/*
 * Checks MainActivity: the year, semester and speciality pickers that lead to a course in WebView,
 * the side menu and its links, the once-a-day point award, push set-up and the interstitial ad.
 * user() creates a fresh Firebase account with a Users record, and launch() builds the activity
 * and idles the main looper, so each test starts from stored data. The pickers are driven through
 * the latest dialog. pick() taps one year row in the domain dialog, then taps the rest of its
 * arguments in the dialogs that the module button opens. url() reads the "Module Name" extra of
 * the next started activity to tell which course a row opened.
 */
package com.elvevex.fneclis

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.elvevex.fneclis.AppTestSupport.idle
import com.elvevex.fneclis.AppTestSupport.idleFor
import com.elvevex.fneclis.AppTestSupport.readUser
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.onesignal.OneSignal
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private lateinit var name: String
    private val players = ArrayList<MediaPlayer>()
    private val ok = "Se connecter avec succès"
    /**
     * The toast expected when the chosen year's lessons exist for a single speciality only.
     */
    private val tel = "الدروس المتوفرة لهذا الإختيار هي فقط لتخصص إتصالات سلكية و لا سلكية"
    /**
     * Same "dd MM yyyy" form as the date stored in User, for example "01 01 2020".
     */
    private val today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd MM yyyy"))
    /**
     * TXT2 and TXT3 serve as the first and second choice in every picker dialog.
     */
    private val t2 = R.id.TXT2
    private val t3 = R.id.TXT3

    @Before fun setUp() {
        AppTestSupport.setUp()
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
    }

    /**
     * date becomes the record's last field, which the daily award compares with today. pts sets
     * the starting fneclisPoints.
     */
    private fun user(date: String = "01 01 2020", pts: Float = 0f): String {
        name = AppTestSupport.unique("amine")
        val auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword("$name@mail.dz", "secret1")
        val u = auth.currentUser!!
        u.sendEmailVerification()
        ref(u.uid).setValue(User(name, "$name@mail.dz", "Homme", pts, 0f, 0f, 0f, "", "", date))
        return u.uid
    }

    private fun ref(uid: String) = FirebaseDatabase.getInstance().getReference("Users").child(uid)
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    /**
     * Idles after each click, so dialogs and database callbacks have run before the next
     * assertion.
     */
    private fun click(v: View) { v.performClick(); idle() }
    private fun click(a: MainActivity, id: Int) = click(a.findViewById<View>(id))
    private fun tap(id: Int) = click(ShadowDialog.getLatestDialog().findViewById<View>(id))
    private fun text(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()
    private fun text(a: MainActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Each call takes the next started activity off Robolectric's queue, so each started course is
     * read only once.
     */
    private fun url(a: MainActivity) = shadowOf(a).nextStartedActivity.getStringExtra("Module Name")

    /**
     * taps[0] is the year row. The remaining taps are the semester row, then for some years a
     * third pick.
     */
    private fun pick(vararg taps: Int): MainActivity {
        user()
        val a = launch()
        click(a, R.id.domainBtn); tap(taps[0])
        click(a, R.id.moduleBtn); taps.drop(1).forEach { tap(it) }
        return a
    }

    /**
     * Checks the toast shown after the picks and the label of the second module, then that tapping
     * it opens course n. "%02d" pads the number, so n = 1 gives "01".
     */
    private fun lists(toast: String, second: String, n: Int, vararg taps: Int) {
        val a = pick(*taps)
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        assertEquals(second, text(t2))
        tap(t2)
        assertEquals("https://course-%02d.example/".format(n), url(a))
    }

    @Test fun pickerOpensLicenceCourse() {
        user()
        val a = launch()
        val module = a.findViewById<View>(R.id.moduleBtn)
        // The module button stays hidden until a year has been chosen.
        assertEquals(View.GONE, module.visibility)
        click(a, R.id.domainBtn)
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.TXT7).visibility)
        tap(t2)
        assertEquals("السّنة الأولى ليسانس", text(a, R.id.domainBtn))
        assertEquals(View.VISIBLE, module.visibility)
        click(module)
        assertEquals("السّداسي الأوّل|السّداسي الثّاني", text(t2) + "|" + text(t3))
        tap(t2)
        assertEquals("Mathématiques 1", text(R.id.TXT1))
        assertEquals("Français", text(R.id.TXT8))
        tap(R.id.TXT1)
        val i = shadowOf(a).nextStartedActivity
        assertEquals(WebView::class.java.name, i.component!!.className)
        assertEquals("https://course-01.example/", i.getStringExtra("Module Name"))
    }

    @Test fun pickerListsFollowYearSemesterAndSpeciality() {
        lists(ok, "Physique 2", 10, t2, t3)
        lists("الدروس المتوفرة لهذا الإختيار هي فقط لتخصص هندسة كهربائية", "Ondes et vibrations", 17, t3, t2)
        lists(tel, "Logique combinatoire et séquentielle", 26, t3, t3)
        lists(tel, "Antennes et Lignes de transmissions", 42, R.id.TXT4, t3)
        lists(ok, "Routage IP", 54, R.id.TXT6, t2, t2)
        lists(ok, "Signaux aléatoires et Processus stochastiques", 58, R.id.TXT6, t2, t3)
        lists(ok, "DSP et FPGA", 64, R.id.TXT6, t3, t2)
        lists(ok, "Communications mobiles", 76, R.id.TXT7, t2, t3)
        // For this year, the second choice opens a Réseaux|Systemes dialog whose rows open a
        // course directly, with no module list.
        val m = pick(R.id.TXT7, t3)
        assertEquals("السّنة الثّانية ماستر", text(m, R.id.domainBtn))
        assertEquals("Réseaux|Systemes", text(t2) + "|" + text(t3))
        tap(t3)
        assertEquals("https://drive.google.com/open?id=DRIVE_FILE_ID_2", url(m))
        assertEquals("https://drive.google.com/open?id=DRIVE_FILE_ID_1", url(pick(R.id.TXT7, t3, t2)))
    }

    /**
     * Runs 12 combinations: 3 years × 2 semesters, plus 2 years × 2 × 2, minus the 2 cases of TXT7
     * with t3. Those are skipped because that path opens courses without a row list.
     */
    @Test fun everyShownModuleOpensItsOwnCourse() {
        for (y in listOf(t2, t3, R.id.TXT4)) for (s in listOf(t2, t3)) allRows(y, s)
        for (y in listOf(R.id.TXT6, R.id.TXT7)) for (s in listOf(t2, t3)) for (r in listOf(t2, t3)) if (y != R.id.TXT7 || s == t2) allRows(y, s, r)
    }

    /**
     * Taps all 8 module rows. A row with text must start an activity with a non-empty address, and
     * a blank row one with an empty address. The failure message names the taps and the row, for
     * example "[TXT6, TXT2, TXT3] TXT4".
     */
    private fun allRows(vararg taps: Int) {
        val a = pick(*taps)
        val rows = listOf(R.id.TXT1, t2, t3, R.id.TXT4, R.id.TXT5, R.id.TXT6, R.id.TXT7, R.id.TXT8)
        val urls = rows.mapIndexedNotNull { n, id ->
            val shown = text(id).isNotEmpty()
            tap(id)
            // takeIf keeps only the addresses of rows that had text.
            url(a).also { assertEquals(taps.map { a.resources.getResourceEntryName(it) }.toString() + " TXT${n + 1}", shown, it.isNotEmpty()) }.takeIf { shown }
        }
        // A repeated address among the shown rows makes the set smaller than the list.
        assertEquals(urls.size, urls.toSet().size)
    }

    @Test fun yearCanBeChosenAgainAfterClosingTheModules() {
        val a = pick(t2, t2)
        // After the module dialog is dismissed, the year can be picked again and the module list
        // follows the new year.
        ShadowDialog.getLatestDialog().dismiss()
        click(a, R.id.domainBtn); tap(t3)
        assertEquals("السّنة الثّانية ليسانس", text(a, R.id.domainBtn))
        click(a, R.id.moduleBtn); tap(t2)
        assertEquals("Mathématiques 3", text(R.id.TXT1))
    }

    @Test fun sideMenuShowsUserAndLinks() {
        user(pts = 7f)
        val a = launch()
        val menu = a.findViewById<View>(R.id.myMenuRL)
        click(a, R.id.menu)
        assertEquals(View.VISIBLE, menu.visibility)
        // Points show beside half their value in DA, so 7.0 FP gives 3.5 DA.
        assertEquals("${name.uppercase()}\n7.0 FP = 3.5 DA ( DZD )", text(a, R.id.myUserName))
        // Tapping clearSpace closes the menu and hides clearSpace itself.
        click(a, R.id.clearSpace)
        assertEquals(View.GONE, menu.visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.clearSpace).visibility)
        click(a, R.id.menu)
        click(a, R.id.facebookTxt)
        var i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("www.facebook.com", i.data!!.host)
        click(a, R.id.favoriteListTXT)
        i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("market", i.data!!.scheme)
        click(a, R.id.pPolicyTXT)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing && d.findViewById<View>(R.id.privacyBtn) != null)
        d.dismiss()
        // Logging out clears the Firebase user and opens LoginActivity.
        click(a, R.id.logout)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun sideMenuRereadsPointsAndStoreNeedsNetwork() {
        val uid = user(pts = 7f)
        val a = launch()
        // The points change after launch. The menu then shows 9.0 FP = 4.5 DA, so it rereads the
        // record each time it opens.
        ref(uid).child("fneclisPoints").setValue(9f)
        click(a, R.id.menu)
        assertTrue(text(a, R.id.myUserName).endsWith("\n9.0 FP = 4.5 DA ( DZD )"))
        AppTestSupport.offline()
        // Offline, the store link shows a toast and starts nothing.
        click(a, R.id.favoriteListTXT)
        assertEquals("آسف..تحتاج للإتصال بالأنترنت", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test fun dailyPointsOncePerDay() {
        val uid = user()
        launch()
        // Still 0 after idleFor(4). One more idleFor(1) must bring the award of 5 to both
        // fneclisPoints and dailyPoints and set lastDate to today.
        idleFor(4)
        assertEquals(0f, readUser(uid)!!.fneclisPoints)
        idleFor(1); idle()
        val u = readUser(uid)!!
        assertEquals(listOf(5f, 5f), listOf(u.fneclisPoints, u.dailyPoints))
        assertEquals(today, u.lastDate)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing && d.findViewById<View>(R.id.agreePointsBtn) != null)
        // The award sound is either still playing or already finished.
        assertTrue(shadowOf(players.last()).state in setOf(State.STARTED, State.PLAYBACK_COMPLETED))
        d.dismiss()
        // A second launch on the same day adds nothing and shows no dialog, and its player is only
        // prepared, never started.
        launch(); idleFor(6)
        assertEquals(5f, readUser(uid)!!.fneclisPoints)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(State.PREPARED, shadowOf(players.last()).state)
    }

    @Test fun noDailyPointsOfflineOrOnRegistrationDay() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The network info is saved so it can be restored after the offline part.
        val net = cm.activeNetworkInfo
        var uid = user()
        AppTestSupport.offline()
        launch(); idleFor(6)
        assertEquals(0f, readUser(uid)!!.fneclisPoints)
        shadowOf(cm).setActiveNetworkInfo(net)
        // The stored date is today, so no award is due.
        uid = user(today)
        launch(); idleFor(6)
        assertEquals(0f, readUser(uid)!!.fneclisPoints)
        // Neither launch in this test shows any dialog.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test fun pushInitialisedAndInterstitialShown() {
        user()
        val a = launch()
        assertEquals(a.getString(R.string.ONESIGNAL_APP_ID), OneSignal.applicationId)
        // The interstitial is loaded at launch but not shown. Within waitUntil(8) it is shown, and
        // after that it is no longer loaded.
        assertFalse(a.hasShown)
        assertTrue(a.mInterstitialAd.isLoaded)
        assertTrue(AppTestSupport.waitUntil(8) { a.hasShown })
        assertFalse(a.mInterstitialAd.isLoaded)
    }
}
