/*
 * Drives the course screen, the WebView activity opened with a course address in its "Module Name"
 * extra, and checks its page controls, downloads, point timers, rating dialog and problem-report
 * dialog. Each test first calls open(), which creates a fresh Firebase user and writes its Users
 * record before building the activity, so any point award finds the record already there. The
 * helpers find views either in the activity held in a or in the latest dialog. They read
 * Robolectric shadows for the web view, toasts and the download queue. Every MediaPlayer created
 * during a test is collected in players, so a test can check the sound that played.
 */
package com.elvevex.fneclis

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.view.View
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.Switch
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.elvevex.fneclis.AppTestSupport.idle
import com.elvevex.fneclis.AppTestSupport.idleFor
import com.elvevex.fneclis.AppTestSupport.waitUntil

@RunWith(RobolectricTestRunner::class)
class CoursePageTest {
    private val url = "https://example.org/cours/algo.pdf"
    /**
     * Kept so tearDown can pause and stop the activity; it stays null if a test fails before
     * open().
     */
    private var ctl: ActivityController<WebView>? = null
    private lateinit var a: WebView
    private lateinit var uid: String
    private lateinit var email: String

    /**
     * The create listener appends in creation order, so players.last() is the newest player.
     */
    private val players = ArrayList<MediaPlayer>()

    @Before fun setUp() {
        AppTestSupport.setUp()
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
    }

    /**
     * runCatching stops a failure from failing the test when this runs on a controller that
     * lowRatingAndExitOnlyClose already stopped inside its loop.
     */
    @After fun tearDown() { runCatching { ctl?.pause()?.stop() } }

    /**
     * setup = false runs only onCreate, so a test can change state before start and resume. grant
     * = false leaves the storage permission to be requested by the activity. The email is unique
     * on each call, so repeated calls in one test create separate accounts.
     */
    private fun open(setup: Boolean = true, grant: Boolean = true): WebView {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE)
        email = AppTestSupport.unique("web") + "@mail.com"
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1")
        uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The record is written before the activity is built, so point updates have a record to
        // add to.
        FirebaseDatabase.getInstance().getReference("Users").child(uid)
            .setValue(User("Ali", email, "Homme", 0f, 0f, 0f, 0f, "", "", "01 01 2020"))
        val c = Robolectric.buildActivity(WebView::class.java, Intent().putExtra("Module Name", url))
        ctl = if (setup) c.setup() else c.create()
        a = c.get()
        return a
    }

    private fun v(id: Int) = a.findViewById<View>(id)
    private fun click(id: Int) = v(id).performClick()
    private fun vis(id: Int) = v(id).visibility
    private fun dlg() = ShadowDialog.getLatestDialog()
    private fun dv(d: Dialog, id: Int) = d.findViewById<View>(id)
    private fun web() = shadowOf(v(R.id.webv) as android.webkit.WebView)
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun bg(id: Int) = shadowOf(v(id).background).createdFromResId
    /**
     * Calls the web view's registered download listener directly, as if the page had started a
     * download, with user agent "UA" and content length 10.
     */
    private fun download(u: String) = web().downloadListener.onDownloadStart(u, "UA", "attachment; filename=a.pdf", "application/pdf", 10)
    /**
     * Reads only request 0, which is the first download of the test. associate keeps the last
     * value when a header name repeats.
     */
    private fun headers() = shadowOf(shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).getRequest(0))
        .requestHeaders.associate { it.first to it.second }

    @Test fun coursePage() {
        // Without the grant, the activity must request WRITE_EXTERNAL_STORAGE itself.
        open(grant = false)
        assertEquals(url, web().lastLoadedUrl)
        assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), shadowOf(a).lastRequestedPermission.requestedPermissions)
        click(R.id.btn_Reload)
        // One click gives exactly one reload, and it shows the page and hides the failure image.
        assertEquals(1, web().reloadInvocations)
        assertEquals(View.VISIBLE, vis(R.id.webv))
        assertEquals(View.GONE, vis(R.id.cnxFailedImg))
        // The down button hides the LL panel and flips its icon to ic_up. Tapping bg_webv shows
        // the panel again with ic_down.
        click(R.id.down)
        assertEquals(View.GONE, vis(R.id.LL)); assertEquals(R.drawable.ic_up, bg(R.id.down))
        click(R.id.bg_webv)
        assertEquals(View.VISIBLE, vis(R.id.LL)); assertEquals(R.drawable.ic_down, bg(R.id.down))
        // With no input, the panel hides itself again after idleFor(10).
        idleFor(10)
        assertEquals(View.GONE, vis(R.id.LL)); assertEquals(R.drawable.ic_up, bg(R.id.down))
        // The cookie is set for the same address that is downloaded, so its value is expected in
        // the request's "cookie" header.
        CookieManager.getInstance().setCookie(url, "sid=42")
        download(url)
        val dm = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, dm.requestCount)
        assertEquals("sid=42", headers()["cookie"])
        assertEquals("UA", headers()["User-Agent"])
        click(R.id.btn_go_back)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test fun offlineReloadGrantedPermissionAndCookielessDownload() {
        open()
        // The permission was granted before launch, so nothing is requested.
        assertNull(shadowOf(a).lastRequestedPermission)
        AppTestSupport.offline()
        click(R.id.btn_Reload)
        assertEquals(View.VISIBLE, vis(R.id.cnxFailedImg))
        assertEquals(View.VISIBLE, vis(R.id.cnxFailedTxt))
        assertEquals(View.GONE, vis(R.id.webv))
        // No cookie was ever set for this host, so the request must carry no cookie header.
        download("https://nocookie.example.net/f.pdf")
        assertFalse(headers().containsKey("cookie"))
    }

    @Test fun readingPoints() {
        open()
        val anim = v(R.id.animationView)
        // The reading animation appears by itself within waitUntil(5), placed at x and y of at
        // least 1.
        assertTrue(waitUntil(5) { anim.visibility == View.VISIBLE })
        assertTrue(anim.x >= 1f && anim.y >= 1f)
        anim.performClick()
        idle()
        val u = AppTestSupport.readUser(uid)!!
        // Both totals start at 0, so one click must add 0.5 to each.
        assertEquals(0.5f, u.fneclisPoints); assertEquals(0.5f, u.readingPoints)
        assertTrue(players.last().isPlaying)
        assertTrue(dlg().isShowing)
        assertNotNull(dv(dlg(), R.id.mySwitch))
        assertEquals(View.GONE, anim.visibility)
    }

    @Test fun switchedOffNoAnimationAtNextTick() {
        // Only onCreate runs, so the switch can be turned off before the activity starts its
        // animation ticks.
        open(setup = false)
        val anim = v(R.id.animationView)
        anim.performClick()
        val sw = dv(dlg(), R.id.mySwitch) as Switch
        assertTrue(sw.isChecked)
        sw.isChecked = false
        // Sets a marker position: once x is 1 or more again, a tick has moved the view, yet it
        // must stay GONE because the switch is off.
        anim.x = -1f
        ctl!!.start().postCreate(null).resume().visible()
        assertTrue(waitUntil(5) { anim.x >= 1f })
        assertEquals(View.GONE, anim.visibility)
    }

    @Test fun rewardedVideo() {
        open()
        // Leaving the screen and coming back schedules the reward check again.
        ctl!!.pause().stop().start().resume()
        // The reward button must appear within waitUntil(8). Clicking it hides it and adds 2 to
        // both fneclisPoints and rewardingPoints.
        assertTrue(waitUntil(8) { vis(R.id.rewardBtn) == View.VISIBLE })
        click(R.id.rewardBtn)
        assertEquals(View.GONE, vis(R.id.rewardBtn))
        idle()
        val u = AppTestSupport.readUser(uid)!!
        assertEquals(2f, u.fneclisPoints); assertEquals(2f, u.rewardingPoints)
    }

    private fun rateDialog(): Dialog {
        // The rating dialog shows by itself after idleFor(60) with no input.
        open(); idleFor(60)
        val d = dlg()
        assertTrue(d.isShowing)
        return d
    }

    /**
     * For each face n from 1 to 5, faceN0 is the unselected image and faceN1 the selected one, and
     * sel = 0 means none is selected. For example, with sel = 3, face30 is GONE and face31 is
     * VISIBLE, and every other face shows the reverse.
     */
    private fun faces(d: Dialog, sel: Int) = (1..5).forEach {
        assertEquals(if (it == sel) View.GONE else View.VISIBLE, dv(d, faceId(it, 0)).visibility)
        assertEquals(if (it == sel) View.VISIBLE else View.GONE, dv(d, faceId(it, 1)).visibility)
    }

    /**
     * Builds the resource name at run time, for example "face31" for n = 3 and s = 1.
     */
    private fun faceId(n: Int, s: Int) = a.resources.getIdentifier("face$n$s", "id", a.packageName)

    @Test fun rating() {
        val d = rateDialog()
        faces(d, 0)
        dv(d, R.id.face30).performClick(); faces(d, 3)
        // Clicking the selected image of face 3 clears the choice, so all faces show unselected
        // again.
        dv(d, R.id.face31).performClick(); faces(d, 0)
        dv(d, R.id.face40).performClick(); faces(d, 4)
        // After face 4 is chosen, idleFor(2) leads to a store Intent for this package and closes
        // the dialog.
        idleFor(2)
        val i = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("market://details?id=${a.packageName}", i.dataString)
        assertFalse(d.isShowing)
    }

    @Test fun lowRatingAndExitOnlyClose() {
        // The lowest face and the exit button must each close the dialog without opening anything.
        for (id in listOf(R.id.face10, R.id.exit)) {
            val d = rateDialog()
            dv(d, id).performClick()
            idleFor(2)
            assertFalse(d.isShowing)
            assertNull(shadowOf(a).nextStartedActivity)
            // Stops this pass's activity before the next rateDialog() call replaces ctl.
            tearDown()
        }
    }

    @Test fun problemReport() {
        open()
        click(R.id.btn_Help)
        val d = dlg()
        (dv(d, R.id.editText) as EditText).setText("page blanche")
        dv(d, R.id.send).performClick()
        assertFalse(d.isShowing)
        assertEquals("Merci! ,Nous avons reçu votre problème.", toast())
        idle()
        var msg: String? = null
        // Reads the report stored under that path, keyed by the reporter's uid, as a single
        // string.
        FirebaseDatabase.getInstance().getReference("Users/ADMIN_USER_ID_PLACEHOLDER/memberErrors/Users").child(uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(s: DataSnapshot) { msg = s.getValue(String::class.java) }
                override fun onCancelled(e: DatabaseError) {}
            })
        // idle() delivers the single-value event before msg is checked.
        idle()
        // The report must hold the email, the package name, the course address and the typed text.
        // Each piece doubles as the failure message.
        listOf(email, a.packageName, url, "page blanche").forEach { assertTrue(it, msg!!.contains(it)) }
    }

    @Test fun reportOfflineStaysThenExitCloses() {
        open()
        AppTestSupport.offline()
        click(R.id.btn_Help)
        val d = dlg()
        dv(d, R.id.send).performClick()
        // Offline, sending shows this toast and the dialog stays open until exit is clicked.
        assertEquals("Vous avez besoin d'une connexion Internet pour envoyer votre problème", toast())
        assertTrue(d.isShowing)
        dv(d, R.id.exit).performClick()
        assertFalse(d.isShowing)
    }
}
