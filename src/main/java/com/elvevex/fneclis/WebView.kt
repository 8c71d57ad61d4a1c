/*
 * Shows the page named by the "Module Name" extra in a WebView and runs a points-and-ads system
 * around it. onCreate sets up the page, downloads through DownloadManager, a collapsible LL
 * control panel, banner, interstitial and rewarded ads, a rating dialog and a congratulation
 * dialog, then starts periodic tasks on single-thread schedulers. The lifecycle callbacks share
 * those schedulers and the flags isVisible, mIsRunning and isDisable with the helper objects that
 * receive this activity. onStop shuts every scheduler down and nulls it so that onStart can build
 * fresh ones. onRewarded adds two points to the signed-in user's Firebase record.
 */
package com.elvevex.fneclis

import android.Manifest
import android.animation.Animator
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.URLUtil
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

import kotlin.jvm.internal.Ref

/**
 * The activity is its own RewardedVideoAdListener: onCreate points mRewardedVideoAd at this, so
 * the onRewarded… overrides below receive that ad's events.
 */
class WebView : AppCompatActivity(),RewardedVideoAdListener{

    /**
     * Holds the inverse of the congratulation dialog's switch: checking the switch sets false and
     * unchecking it sets true. onDestroy puts it back to false.
     */
    var isDisable = false


    /**
     * Assigned by prepareAd during onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mInterstitialAd:InterstitialAd
    lateinit var mRewardedVideoAd: RewardedVideoAd
    /**
     * True only between onResume and onPause. The delayed rating dialog checks it so it never
     * opens while the activity is in the background.
     */
    var mIsRunning = false
    /**
     * Local copy of the user's fneclisPoints. onCreate fills it from Firebase, and onRewarded
     * overwrites it with the fresh database value before adding 2.
     */
    var myFneclisPoint :Float = 0.0f

    //For Auth
      internal var user: User? = null
      /**
       * Read once when the activity object is constructed, so a sign-in or sign-out later in this
       * screen's life is not seen. Both Firebase blocks skip their work when it is null.
       */
      val currentUser: FirebaseUser? = FirebaseAuth.getInstance()?.currentUser


    /**
     * Set to true in onStart and false in onStop, so it tracks whether the screen is started. It
     * is nullable, but this code only ever assigns true or false.
     */
    var isVisible:Boolean? = false

    /**
     * Returns false when there is no active network (activeNetworkInfo is null) and also when the
     * active network is not connected.
     */
    fun isConnected(): Boolean {
        val connectivityManager = baseContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return networkInfo?.isConnected ?: false
    }


    /**
     * shutdownNow drops pending runs and interrupts any run in progress. A shut-down executor
     * cannot be scheduled again, so each field is nulled to make onStart create a new one.
     */
    override fun onStop() {
        super.onStop()
        if (schedulerReading != null) {
            schedulerReading!!.shutdownNow()
        }
        schedulerReading = null

        if (schedulerRewarding != null) {
            schedulerRewarding!!.shutdownNow()
        }
        schedulerRewarding = null

        scheduler!!.shutdownNow()
        scheduler = null
        isVisible = false
    }



    /**
     * Called at startup, after an ad closes and after a load fails, so a new rewarded ad is
     * requested each time the previous one is used up or missing.
     */
    private fun loadRewardedVideoAd(){
        mRewardedVideoAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_AD_UNIT_ID",
            AdRequest.Builder().build())
    }

    override fun onRewardedVideoAdOpened() {
    }

    override fun onRewardedVideoStarted() {
        Toast.makeText(this, "Pour gagner les points, il faut attendre jusqu'à la fin", Toast.LENGTH_LONG).show()
    }

    /**
     * Reads the user record once, then writes back fneclisPoints and rewardingPoints, each raised
     * by 2; for example 10.5 and 4 become 12.5 and 6. The new totals come from the snapshot, not
     * from the earlier myFneclisPoint. The toast appears as soon as the read is requested, without
     * waiting for onDataChange.
     */
    override fun onRewarded(reward: RewardItem) {
        if(currentUser!= null && isConnected()) {
            var mDatabase = FirebaseDatabase.getInstance()
                .getReference("Users")


            val userRef = mDatabase.child(FirebaseAuth.getInstance().currentUser!!.uid)

            userRef.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    user = dataSnapshot.getValue(User::class.java)
                    if (user != null) {
                        myFneclisPoint = user?.fneclisPoints!!
                        myFneclisPoint+=2.0f
                        user?.rewardingPoints = user?.rewardingPoints?.plus(2)
                        userRef.child("rewardingPoints").setValue(user?.rewardingPoints)
                        userRef.child("fneclisPoints").setValue(myFneclisPoint)
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })
            Toast.makeText(this, "Félicitations! tu as gagné 2 points de Fneclis", Toast.LENGTH_LONG).show()
        }

    }

    override fun onRewardedVideoAdLeftApplication() {
    }

    override fun onRewardedVideoAdLoaded() {
    }

    /**
     * Hides rewardBtn once the ad is dismissed and requests the next ad, whether or not onRewarded
     * ran.
     */
    override fun onRewardedVideoAdClosed() {
        val button = findViewById<ImageButton>(R.id.rewardBtn)
        button.visibility = View.GONE
        loadRewardedVideoAd()
    }

    /**
     * Requests a new ad straight away, with no delay.
     */
    override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
        loadRewardedVideoAd()
    }

    override fun onRewardedVideoCompleted() {

    }
    /**
     * Runs SchedulerTask every 20 minutes. It is created only in onStart and nulled in onStop, so
     * it exists only while the activity is started.
     */
    private var scheduler: ScheduledExecutorService? = null

    //for reading
    private var schedulerReading: ScheduledExecutorService? = null


    //for rewarding points
    private var schedulerRewarding: ScheduledExecutorService?= null
    // Kept so onStart can schedule the reading check again after onStop shut it down.
    private lateinit var readingRunnable: Runnable
    //for Permission
    fun getStoragePermission() {

        // Runtime permission requests exist only from API 23 (M). On older versions the
        // install-time grant applies, so nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED
            ) {
                Log.d("permission", "permission denied to WRITE_EXTERNAL_STORAGE - requesting it")
                val permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                // Request code 1. The request is asynchronous, so onCreate carries on before the
                // user answers.
                requestPermissions(permissions, 1)

            }
        }

    }

    /**
     * context must be non-null, because the !! throws otherwise. Returns true only when
     * WRITE_EXTERNAL_STORAGE is granted.
     */
    private fun canWriteToExternalStorage(context: Context?) : Boolean {
        return ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }



    /**
     * Order matters: readingRunnable, schedulerReading, schedulerRewarding and mRewardedVideoAd
     * are all set here, before onStart runs and before any click or ad callback can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_web_view)
        val web : android.webkit.WebView = findViewById(R.id.webv)
        // A missing extra becomes an empty string, which is passed unchanged to loadUrl and to
        // HelpClickListener.
        var myUrl = intent.getStringExtra("Module Name")
        if (myUrl == null) myUrl = ""


        if(!canWriteToExternalStorage(this))
         getStoragePermission()



        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        web.webViewClient = WebViewClient()

        // Enable the JavaScript
        val webSettings = web.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadsImagesAutomatically = true
        web.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        webSettings.domStorageEnabled = true
        // Any link the page serves as a download goes to the system DownloadManager. The file is
        // then fetched by the system rather than by the WebView.
        web.setDownloadListener(object : DownloadListener{
            override fun onDownloadStart(
                url: String,
                userAgent: String,
                contentDisposition: String,
                mimeType: String,
                contentLength: Long
            ) {
                val request = DownloadManager.Request(Uri.parse(url))
                request.setMimeType(mimeType)
                // The WebView's cookies for that URL are copied onto the request, so a download
                // that needs the site's session gets the same session.
                val cookies: String? = CookieManager.getInstance().getCookie(url)
                // Downloads without cookies are sent without the header
                if (cookies != null) {
                    request.addRequestHeader("cookie", cookies)
                }
                request.addRequestHeader("User-Agent", userAgent)
                request.setDescription("Téléchargement du fichier...")
                // guessFileName builds a name from the URL, Content-Disposition and MIME type. For
                // example, …/notes.pdf with no disposition and type application/pdf gives
                // notes.pdf. The same name is used for the title and for the saved file in
                // Downloads.
                request.setTitle(URLUtil.guessFileName(url,contentDisposition,mimeType))
                request.allowScanningByMediaScanner()
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,URLUtil.guessFileName(url,
                    contentDisposition,
                    mimeType))
                val  dm : DownloadManager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
                dm.enqueue(request)
                Toast.makeText(applicationContext,"Téléchargement du fichier...",Toast.LENGTH_LONG).show()
            }

        })

        web.loadUrl(myUrl)
        val reloadBtn  = findViewById<Button>(R.id.btn_Reload)
        // Swaps the failure image and text with the WebView according to the current connection.
        // reload is called in both cases, so the page is retried once the network returns.
        reloadBtn.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {

                if (!isConnected()){
                    val imgCnx  = findViewById<ImageView>(R.id.cnxFailedImg)
                    imgCnx.visibility = View.VISIBLE
                    val txtCnx  = findViewById<TextView>(R.id.cnxFailedTxt)
                    txtCnx.visibility = View.VISIBLE
                    val web  = findViewById<android.webkit.WebView>(R.id.webv)
                    web.visibility = View.GONE
                }else {
                    val imgCnx = findViewById<ImageView>(R.id.cnxFailedImg)
                    imgCnx.visibility = View.GONE
                    val txtCnx = findViewById<TextView>(R.id.cnxFailedTxt)
                    txtCnx.visibility = View.GONE
                    val web = findViewById<android.webkit.WebView>(R.id.webv)
                    web.visibility = View.VISIBLE
                }
                web.reload()
            }
        })
        val goBackBtn = findViewById<Button>(R.id.btn_go_back)
        goBackBtn.setOnClickListener(object  : View.OnClickListener{

            override fun onClick(v: View?) {

                // Starts MainActivity on top without finishing this one, so this screen stays in
                // the back stack.
                val myIntent  =Intent(this@WebView,MainActivity::class.java)
                startActivity(myIntent)
            }
        })
        val downbtn = findViewById<Button>(R.id.down)
        downbtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val llLayout = findViewById<RelativeLayout>(R.id.LL)

                // ic_down is shown while LL is open and ic_up while it is closed. This button, the
                // bg_webv tap and the 10-second timer all keep that pairing.
                if(llLayout.visibility!=View.VISIBLE){
                    findViewById<RelativeLayout>(R.id.LL).visibility= View.VISIBLE
                    findViewById<Button>(R.id.down).setBackgroundResource(R.drawable.ic_down)
                }else {
                    findViewById<RelativeLayout>(R.id.LL).visibility= View.GONE
                    findViewById<Button>(R.id.down).setBackgroundResource(R.drawable.ic_up)

                }
            }
        })

        // Startup connectivity check: when offline, the failure views are shown and LL is hidden;
        // when online, the WebView and LL are shown.
        if (!isConnected()){
            val imgCnx  = findViewById<ImageView>(R.id.cnxFailedImg)
            imgCnx.visibility = View.VISIBLE
            val txtCnx  = findViewById<TextView>(R.id.cnxFailedTxt)
            txtCnx.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.LL).visibility = View.GONE

        }else {
            findViewById<ImageView>(R.id.cnxFailedImg).visibility = View.GONE
            findViewById<TextView>(R.id.cnxFailedTxt).visibility = View.GONE
            findViewById<android.webkit.WebView>(R.id.webv).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.LL).visibility = View.VISIBLE

        }
        // Ten seconds after creation, the LL panel is closed if it is still open. If the user
        // already closed it, nothing changes.
        Handler().postDelayed({ kotlin.run {
            val llLayout = findViewById<RelativeLayout>(R.id.LL)

            if(llLayout.visibility==View.VISIBLE){
                findViewById<RelativeLayout>(R.id.LL).visibility= View.GONE
                findViewById<Button>(R.id.down).setBackgroundResource(R.drawable.ic_up)

            }
        } },10000)
        val relWeb  = findViewById<RelativeLayout>(R.id.bg_webv)
            relWeb.setOnClickListener(object : View.OnClickListener{

            override fun onClick(v: View?) {

                val llLayout = findViewById<RelativeLayout>(R.id.LL)
                if(llLayout.visibility==View.VISIBLE){

                    findViewById<RelativeLayout>(R.id.LL).visibility= View.GONE
                    findViewById<Button>(R.id.down).setBackgroundResource(R.drawable.ic_up)
                }else {
                    findViewById<RelativeLayout>(R.id.LL).visibility= View.VISIBLE
                    findViewById<Button>(R.id.down).setBackgroundResource(R.drawable.ic_down)

                }
            }
        })
        //For  Help Button
        val helpbtn  = findViewById<Button>(R.id.btn_Help)
        helpbtn.setOnClickListener(HelpClickListener(this,myUrl))


         //end for Help Button





        MobileAds.initialize(this, "@strings/MY_APP_ID")

        val  adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = "@strings/banner_webv_id"
        val bg_webv : RelativeLayout = findViewById(R.id.bg_webv)
        bg_webv.addView(adView)
        createAdRequest()

        //Interstitial
        prepareAd()

        //for Rating
        val flag = Ref.IntRef()
        val mp : MediaPlayer
        mp = MediaPlayer.create(this,R.raw.click_sound)
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val v           = inflater.inflate(R.layout.rateus,null)
        builder.setView(v)
        // Built once and reused: the exit button and the face buttons act on this same dialog, and
        // the 60-second timer shows it. The transparent window background lets only the inflated
        // layout be drawn.
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // rateLogoAnim belongs to the activity layout and lotView to the rateus layout. Both use
        // the id animationView, but they sit in different view trees.
        val rateLogoAnim = findViewById<LottieAnimationView>(R.id.animationView)
        val lotView = v.findViewById<LottieAnimationView>(R.id.animationView)
        lotView.addAnimatorListener(RateAnimatorListener(v))

        // Screen size in pixels, read once at creation and passed to ReadingTick. A later rotation
        // does not update these values.
        val displayMetrics = DisplayMetrics()
           windowManager.defaultDisplay.getMetrics(displayMetrics)
            val  height  = displayMetrics.heightPixels
            val width = displayMetrics.widthPixels

        //For Congratulation Dialog

        val Winbuilder = AlertDialog.Builder(this)
        val mydialogPoints = inflater.inflate(R.layout.added_points,null)
        Winbuilder.setView(mydialogPoints)
        val dialogPoints = Winbuilder.create()
        dialogPoints.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        val  magreebtnPoints= mydialogPoints.findViewById<Button>(R.id.agreePointsBtn)
        val disableSwitch : Switch? = mydialogPoints.findViewById(R.id.mySwitch)
        magreebtnPoints.setOnClickListener(AgreePointsClickListener(dialogPoints))
        // isChecked and toggleButton.isChecked hold the same state here. For example, switching on
        // gives isDisable false and shows the label Activer in both the toast and the switch.
        disableSwitch?.setOnCheckedChangeListener { buttonView, isChecked ->
            val toggleButton = mydialogPoints.findViewById<Switch>(R.id.mySwitch)
                if (toggleButton.isChecked) {
                    isDisable = false
                } else {
                    isDisable = true
                }
            val label = if (isChecked) "Activer" else "Désctiver"
            Toast.makeText(this, label, Toast.LENGTH_SHORT).show()
            val mySwitch: Switch? = mydialogPoints.findViewById(R.id.mySwitch)
            mySwitch?.setText(label)
        }
        //For Points
        val addNewPoints = AddPointsAction(this,mydialogPoints)
        // AddPointsAction is invoked once straight away, and the same instance is then handed to
        // ReadingTask, the runnable scheduled every 30 seconds.
        addNewPoints()
        val readingTask = ReadingTick(this,width,height)


        readingRunnable = ReadingTask(this,readingTask,addNewPoints,dialogPoints)
        // The first run happens at once, then every 30 seconds on the executor's thread rather
        // than the UI thread. With scheduleAtFixedRate, a run that takes longer than 30 seconds
        // delays the next one, and runs never overlap.
        if (schedulerReading==null){
            schedulerReading = Executors.newSingleThreadScheduledExecutor()
                schedulerReading!!.scheduleAtFixedRate(
                    readingRunnable, 0, 30, TimeUnit.SECONDS)
        }
        // The header animation hides itself when it ends and makes itself visible again whenever
        // it starts.
        rateLogoAnim.addAnimatorListener(object : Animator.AnimatorListener{

            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                findViewById<LottieAnimationView>(R.id.animationView).visibility= View.GONE

            }

            override fun onAnimationCancel(animation: Animator?) {

            }

            override fun onAnimationStart(animation: Animator?) {
                val animv  = findViewById<LottieAnimationView>(R.id.animationView)
                if (animv.visibility!= View.VISIBLE){
                    findViewById<LottieAnimationView>(R.id.animationView).visibility= View.VISIBLE

                }
            }

        })
//        end rateAnimationLogo

        if(currentUser!= null && isConnected()) {
            // A one-off read that only refreshes myFneclisPoint. A missing record or a null
            // fneclisPoints keeps the previous value, which is 0 at start. The result arrives
            // asynchronously, after onCreate has returned.
            val mDatabase = FirebaseDatabase.getInstance()
                .getReference("Users")
            val userRef = mDatabase.child(FirebaseAuth.getInstance().currentUser!!.uid)


            userRef!!.addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    user = dataSnapshot.getValue(User::class.java)


                    //collect fneclis points before adding new ones to it
                    if (user?.fneclisPoints != null) {
                        this@WebView.myFneclisPoint = user?.fneclisPoints!!
                    }

                }

                override fun onCancelled(databaseError: DatabaseError) {

                }
            })
        }

            //end for points


//        end for Congratulation

        val winPoints = AddPointAction(this,dialogPoints)
        val winSound = MediaPlayer.create(this,R.raw.you_win)

        // Tapping the header animation plays the win sound, runs winPoints, opens the
        // congratulation dialog and hides the animation. It cannot be tapped again until
        // onAnimationStart makes it visible.
        findViewById<LottieAnimationView>(R.id.animationView).setOnClickListener(object : View.OnClickListener{
           override fun onClick(v: View?) {
               winSound.start()
               winPoints()
               val titleTxt =mydialogPoints.findViewById<TextView>(R.id.congratText)
               // The title and message are written into the shared added_points view just before
               // dialogPoints is shown.
               titleTxt.setText("مبروووووك!...لقد فزت بنصف نقطة خبرة")
               val message = mydialogPoints.findViewById<TextView>(R.id.descriptionTxt)
               message.setText("كل 30 ثانية تقضيها هنا تحصل عنها على نصف نقطة خبرة...شرط أن تضغط على الزر الأحمر")
               dialogPoints.show()
               findViewById<LottieAnimationView>(R.id.animationView).visibility = View.GONE

           }
       })


         val backbtnRate = v.findViewById<ImageButton>(R.id.exit)
        backbtnRate.setOnClickListener(ExitClickListener(dialog))

        val rateUsTrigger = FaceAction(this,v,mp,dialog)

        // All ten face buttons share one IntRef flag and one FaceAction, so a value any listener
        // stores in flag is seen by the others and by rateUsTrigger.
        val face10btn= v.findViewById<ImageButton>(R.id.face10)
        face10btn.setOnClickListener(Face10Click(flag,rateUsTrigger))

        val face20btn= v.findViewById<ImageButton>(R.id.face20)
        face20btn.setOnClickListener(Face20Click(flag,rateUsTrigger))

        val face30btn= v.findViewById<ImageButton>(R.id.face30)
        face30btn.setOnClickListener(Face30Click(flag,rateUsTrigger))

        val face40btn= v.findViewById<ImageButton>(R.id.face40)
        face40btn.setOnClickListener(Face40Click(flag,rateUsTrigger))

        val face50btn= v.findViewById<ImageButton>(R.id.face50)
        face50btn.setOnClickListener(Face50Click(flag,rateUsTrigger))

        val face11btn= v.findViewById<ImageButton>(R.id.face11)
        face11btn.setOnClickListener(Face11Click(flag,rateUsTrigger))


        val face21btn= v.findViewById<ImageButton>(R.id.face21)
        face21btn.setOnClickListener(Face21Click(flag,rateUsTrigger))

        val face31btn= v.findViewById<ImageButton>(R.id.face31)
        face31btn.setOnClickListener(Face31Click(flag,rateUsTrigger))

        val face41btn= v.findViewById<ImageButton>(R.id.face41)
        face41btn.setOnClickListener(Face41Click(flag, rateUsTrigger))
        val face51btn= v.findViewById<ImageButton>(R.id.face51)
        face51btn.setOnClickListener(Face51Click(flag, rateUsTrigger))




        // Sixty seconds after creation, the rating dialog opens only if the activity is resumed at
        // that moment. If it is in the background then, the dialog is not shown later.
        Handler().postDelayed({kotlin.run {
            if (mIsRunning)
            dialog.show()
        }},60000)

        //For Watching Video
        MobileAds.initialize(this,"ca-app-pub-XXXXXXXXXXXXXXXX~APP_ID")
        // Once the listener is set, onRewarded and the other callbacks above receive this ad's
        // events.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd.rewardedVideoAdListener =  this
        loadRewardedVideoAd()
        // The first run comes after 5 seconds, then one every 5 seconds. The null check stops
        // onStart from starting a second executor.
        if (schedulerRewarding==null){
            schedulerRewarding = Executors.newSingleThreadScheduledExecutor()
                schedulerRewarding!!.scheduleAtFixedRate(
                    RewardingTask(this), 5, 5, TimeUnit.SECONDS)
        }
        // The button hides itself as soon as the ad is asked to show. onResume and
        // onRewardedVideoAdClosed also hide it.
        findViewById<ImageButton>(R.id.rewardBtn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                mRewardedVideoAd.show()
                val button = findViewById<ImageButton>(R.id.rewardBtn)
                button.visibility =View.GONE
            }
        })


    }




    /**
     * On the first start only scheduler is null, because onCreate already started the other two.
     * After onStop all three are null and are rebuilt, each firing again after its initial delay.
     * readingRunnable is ready by then, because onCreate always runs first.
     */
    override fun onStart() {
        super.onStart()
        isVisible = true
        if (scheduler==null){
            scheduler = Executors.newSingleThreadScheduledExecutor()
                scheduler!!.scheduleAtFixedRate(
                    SchedulerTask(this), 0, 20, TimeUnit.MINUTES)
        }
        if (schedulerReading==null){
            schedulerReading = Executors.newSingleThreadScheduledExecutor()
            schedulerReading!!.scheduleAtFixedRate(readingRunnable, 0, 30, TimeUnit.SECONDS)
        }
        if (schedulerRewarding==null){
            schedulerRewarding = Executors.newSingleThreadScheduledExecutor()
            schedulerRewarding!!.scheduleAtFixedRate(RewardingTask(this), 5, 5, TimeUnit.SECONDS)
        }
    }

    /**
     * Replaces mInterstitialAd with a new instance and starts loading it.
     */
    fun prepareAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_AD_UNIT_ID"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Loads a banner into the layout's adView_web. onPause, onResume and onDestroy drive this same
     * view.
     */
    private fun createAdRequest() {
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView_web).loadAd(adRequest)
    }
    //For BannerAd
    override fun onPause() {
            // Pauses the banner and clears mIsRunning, so the delayed rating dialog stays closed
            // while the activity is paused.
            findViewById<AdView>(R.id.adView_web).pause()
        super.onPause()
        mIsRunning = false
    }

    /**
     * Each resume restarts the banner, hides rewardBtn, reopens the LL panel and sets mIsRunning
     * back to true.
     */
    override fun onResume() {
        if (findViewById<AdView>(R.id.adView_web) != null) {
                findViewById<AdView>(R.id.adView_web).resume()
            }
            super.onResume()
                findViewById<AdView>(R.id.adView_web).resume()

        findViewById<ImageButton>(R.id.rewardBtn).visibility = View.GONE
        mIsRunning = true
        findViewById<RelativeLayout>(R.id.LL).visibility = View.VISIBLE
    }

    /**
     * Destroys the banner before the activity is torn down and resets isDisable to false.
     */
    override fun onDestroy() {
        findViewById<AdView>(R.id.adView_web).destroy()
        super.onDestroy()
        isDisable = false
    }

    //end for BannerAd

}
