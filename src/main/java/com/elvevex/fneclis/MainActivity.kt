/*
 * Runs the main screen: the user picks a study year, then a semester and, for masters, a
 * speciality, and Modules fills a dialog with module titles whose taps start the WebView screen
 * with that module's link in the "Module Name" extra. The screen also reads the signed-in user's
 * node under "Users" to show name and points, and keeps points, counted days and a first-day value
 * in this activity's private preferences. A five-second delayed DailyPointsRunnable handles the
 * daily points. onCreate or onStart creates a single-thread scheduler that checks every five
 * seconds for a loaded interstitial; onStop shuts it down, and hasShown is the flag shared by the
 * check and onStop. onStart and onResume send the user to LoginActivity when signed out or, for
 * non-phone sign-ins, when the email is unverified.
 */
package com.elvevex.fneclis

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.onesignal.OneSignal
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * Main screen activity. Its fields are shared between lifecycle callbacks, click handlers,
 * Firebase callbacks and the ad check, so some are written by an asynchronous read and only read
 * when a later click or delayed task runs.
 */
open class MainActivity : AppCompatActivity() {
    /**
     * Holds the last User read by showData or by the read in onCreate. It stays null until one of
     * those reads finishes and becomes null again when the node holds no value.
     */
    internal var user: User? = null

    /**
     * Set in onCreate and used there to switch Wi-Fi on when no network is connected.
     */
    private var wifiManager: WifiManager? = null
    /**
     * Null whenever no ad polling runs. onCreate and onStart create it only when it is null, and
     * onStop shuts it down and clears it, so only one poller runs at a time.
     */
    private var scheduler: ScheduledExecutorService? = null
    /**
     * Built once in onCreate and reused by every executor that onStart creates. onStart always
     * follows onCreate, so the lateinit is set before that use.
     */
    private lateinit var adCheck: Runnable
    private var mAuth: FirebaseAuth? = null

    /**
     * Points read back from preferences by getFneclisPoint, 0 when nothing is saved. showData
     * saves the server value, so a later getFneclisPoint sees it once that read has finished.
     */
    var myFneclisPoint = 0f
    /**
     * Days that isTheSameDay has already counted. They are saved as a string set, so order is not
     * kept and a repeated day is stored only once.
     */
    private var myDaysArray: MutableList<String> = ArrayList()
    /**
     * Set by adCheck right after it shows the interstitial and cleared by onStop. While it is
     * true, the scheduled checks do nothing.
     */
    var hasShown = false
    /**
     * Copy of the stored last counted day, filled by getYoum. It is empty when none has been
     * stored.
     */
    var myLastYoum: String = ""
    /**
     * Copy of the stored first-day value, filled by getFirstDayReg. It is empty when none has been
     * stored.
     */
    var myFirstDayReg: String = ""
    /**
     * Replaced in onCreate and on every onResume. adCheck reads the field each time it runs, so it
     * checks whichever ad object is current.
     */
    lateinit var mInterstitialAd: InterstitialAd

    // Shows the module list for the chosen year/semester/speciality and opens the chosen module page
    fun Modules(Year: String, Semester: String, RS: String, context: Context) {
        // Each call inflates a new view, so labels and handlers never carry over from an earlier
        // call. The transparent window background leaves only the layout's own drawing visible.
        val builder = AlertDialog.Builder(context)
        val mydialogModule = layoutInflater.inflate(R.layout.module_dialog, null)
        builder.setView(mydialogModule)
        val dialog = builder.create()
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.show()
        // A single intent serves all eight tap handlers and the direct Drive branches. Each tap
        // writes the "Module Name" extra just before starting, so the value put last is the one
        // sent.
        val intent = Intent(context, WebView::class.java)

        // The tap lambdas capture these vars themselves, not their values, so the assignments in
        // the branches below are what the handlers send. A Year that matches no branch leaves the
        // layout's own texts, and every tap then sends an empty string.
        var url1 = ""
        var url2 = ""
        var url3 = ""
        var url4 = ""
        var url5 = ""
        var url6 = ""
        var url7 = ""
        var url8 = ""
        // Year and Semester are compared by exact string equality, marks included. Any Semester
        // other than the first-semester label takes the else branch.
        if (Year == "السّنة الأولى ليسانس") {
            if (Semester == "السّداسي الأوّل") {
                (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Mathématiques 1"
                (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Physique 1"
                (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Structure de la matière"
                (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Informatique 1"
                (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Méthodologie de la rédaction"
                (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Les métiers en sciences et technologies 1"
                (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Anglais"
                (mydialogModule.findViewById<View>(R.id.TXT8) as TextView).text = "Français"
                // Position n pairs TXTn with urln. Keeping titles and links in the same positions
                // is what makes a tap open the matching course.
                url1 = "https://course-01.example/"
                url2 = "https://course-02.example/"
                url3 = "https://course-03.example/"
                url4 = "https://course-04.example/"
                url5 = "https://course-05.example/"
                url6 = "https://course-06.example/"
                url7 = "https://course-07.example/"
                url8 = "https://course-08.example/"
            } else {
                (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Mathématiques 2"
                (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Physique 2"
                (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Thermodynamique"
                (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Informatique 2"
                (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Méthodologie de la présentation"
                (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Les métiers en sciences et technologies 2"
                (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Anglais"
                (mydialogModule.findViewById<View>(R.id.TXT8) as TextView).text = "Français"
                url1 = "https://course-09.example/"
                url2 = "https://course-10.example/"
                url3 = "https://course-11.example/"
                url4 = "https://course-12.example/"
                // The order of assignments inside a branch does not matter, because the handlers
                // read only the final value of each var, at tap time.
                url6 = "https://course-14.example/"
                url5 = "https://course-13.example/"
                url7 = "https://course-15.example/"
                url8 = "https://course-16.example/"
            }
        } else if (Year == "السّنة الثّانية ليسانس") {
            if (Semester == "السّداسي الأوّل") {
                (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Mathématiques 3"
                (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Ondes et vibrations"
                (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Electronique fondamentale 1"
                (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Electrotechnique fondamentale 1"
                (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Probabilités et statistiques"
                (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Etat de l'art du génie électrique"
                (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Energies et environnement"
                (mydialogModule.findViewById<View>(R.id.TXT8) as TextView).text = "Anglais technique"
                url2 = "https://course-17.example/"
                url1 = "https://course-18.example/"
                url3 = "https://course-19.example/"
                url4 = "https://course-20.example/"
                url5 = "https://course-21.example/"
                url6 = "https://course-22.example/"
                url7 = "https://course-23.example/"
                url8 = "https://course-24.example/"
                // Shown with the application context over the open dialog. It only informs the
                // user: the lists are filled the same way whatever the user's speciality.
                Toast.makeText(
                    applicationContext,
                    "الدروس المتوفرة لهذا الإختيار هي فقط لتخصص هندسة كهربائية",
                    Toast.LENGTH_LONG
                ).show()
            } else {
                (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Télécommunications fondamentale"
                (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Logique combinatoire et séquentielle"
                (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Méthodes numériques"
                (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Théorie du signal"
                (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Mesures électriques et électroniques"
                (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Télécommunications et applications"
                (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Droit des télécommunications"
                (mydialogModule.findViewById<View>(R.id.TXT8) as TextView).text = "Techniques d'expression et de communication"
                url1 = "https://course-25.example/"
                url2 = "https://course-26.example/"
                url4 = "https://course-27.example/"
                url3 = "https://course-28.example/"
                url5 = "https://course-29.example/"
                url6 = "https://course-30.example/"
                url8 = "https://course-31.example/"
                url7 = "https://course-32.example/"
                Toast.makeText(
                    applicationContext,
                    "الدروس المتوفرة لهذا الإختيار هي فقط لتخصص إتصالات سلكية و لا سلكية",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else if (Year == "السّنة الثّالثة ليسانس") {
            // Shown before the semester test, so both semesters of this year show it.
            Toast.makeText(
                applicationContext,
                "الدروس المتوفرة لهذا الإختيار هي فقط لتخصص إتصالات سلكية و لا سلكية",
                Toast.LENGTH_LONG
            ).show()
            if (Semester == "السّداسي الأوّل") {
                (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Communications analogiques"
                (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Traitement du signal"
                (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Ondes et Propagation"
                (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Systèmes et réseaux de télécommunication"
                (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Calculateurs et interfaçage"
                (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Téléphonie"
                (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Supports de transmission"
                (mydialogModule.findViewById<View>(R.id.TXT8) as TextView).text = "Capteurs et mesures en télécommunications"
                url1 = "https://course-33.example/"
                url2 = "https://course-34.example/"
                url3 = "https://course-35.example/"
                url4 = "https://course-36.example/"
                url5 = "https://course-37.example/"
                url6 = "https://course-38.example/"
                url8 = "https://course-39.example/"
                url7 = "https://course-40.example/"
            } else {
                (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Communications numériques"
                (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Antennes et Lignes de transmissions"
                (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Réseaux informatiques locaux"
                (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Codage et Théorie de l’information"
                (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Optoélectronique"
                (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Sécurité de l’information"
                (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Projet professionnel et gestion d'entreprise"
                (mydialogModule.findViewById<View>(R.id.TXT8) as TextView).text = "Projet de Fin de Cycle"
                url1 = "https://course-41.example/"
                url2 = "https://course-42.example/"
                url3 = "https://course-43.example/"
                url4 = "https://course-44.example/"
                url5 = "https://course-45.example/"
                url6 = "https://course-46.example/"
                url8 = "https://course-47.example/"
                url7 = "https://course-48.example/"
            }
        } else if (Year == "السّنة الأولى ماستر") {
            // Master lists have seven entries. TXT8 keeps whatever text the layout gives it, and
            // url8 stays empty, so a tap on it starts the screen with an empty string.
            if (Semester == "السّداسي الأوّل") {
                // Only the exact string "Réseaux" selects this list. Any other RS takes the other list.
                if (RS == "Réseaux") {
                    (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Communications numériques avancées"
                    (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Routage IP"
                    (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Propagation et Antennes"
                    (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Traitement avancé du signal"
                    (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Programmation orientée objets en C++"
                    (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Anglais technique et terminologie"
                    (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Panier au choix (les modules restent)"
                    url1 = "https://course-49.example/"
                    url6 = "https://course-50.example/"
                    url7 = "https://course-51.example/"
                    url5 = "https://course-52.example/"
                    url3 = "https://course-53.example/"
                    url2 = "https://course-54.example/"
                    url4 = "https://course-55.example/"
                } else {
                    (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Communications numériques avancées"
                    (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Signaux aléatoires et Processus stochastiques"
                    (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Radiocommunication"
                    (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Circuits programmables FPGA"
                    (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Programmation orientée objets en C++"
                    (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Anglais technique et terminologie"
                    (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Panier au choix (les modules restent)"
                    // url1, url5, url6 and url7 match the Réseaux list, in line with the shared
                    // titles at TXT1, TXT5, TXT6 and TXT7. Only url2 to url4 differ.
                    url1 = "https://course-49.example/"
                    url6 = "https://course-50.example/"
                    url7 = "https://course-51.example/"
                    url5 = "https://course-52.example/"
                    url4 = "https://course-56.example/"
                    url3 = "https://course-57.example/"
                    url2 = "https://course-58.example/"
                }
            } else if (RS == "Réseaux") {
                (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Administration des services\nréseaux"
                (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "DSP et FPGA"
                (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Canaux de transmission et\nComposants optiques"
                (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Codage et Compression"
                (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Réseaux Haut-débits"
                (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Ethique, déontologie et\npropriété intellectuelle"
                (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Panier au choix (les modules restent)"
                // url3, url4, url6 and url7 are the same links as in the other speciality's
                // second-semester list below.
                url3 = "https://course-59.example/"
                url4 = "https://course-60.example/"
                url6 = "https://course-61.example/"
                url7 = "https://course-62.example/"
                url1 = "https://course-63.example/"
                url2 = "https://course-64.example/"
                url5 = "https://course-65.example/"
            } else {
                (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Traitement numérique du signal"
                (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Antennes"
                (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Canaux de transmission"
                (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Codage et Compression"
                (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Traitement d’images"
                (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Ethique, déontologie et propriété intellectuelle"
                (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Panier au choix (les modules restent)"
                url3 = "https://course-59.example/"
                url4 = "https://course-60.example/"
                url6 = "https://course-61.example/"
                url7 = "https://course-62.example/"
                url2 = "https://course-66.example/"
                url5 = "https://course-67.example/"
                url1 = "https://course-68.example/"
            }
        } else if (Year == "السّنة الثّانية ماستر") {
            if (Semester == "السّداسي الأوّل") {
                if (RS == "Réseaux") {
                    (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Réseaux sans fils et réseaux\nmobiles"
                    (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Cryptographie et Sécurité\nRéseaux"
                    (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Vidéo et Audio sur IP"
                    (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Technologies du Web"
                    (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Télévision numérique"
                    (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Recherche documentaire et\nconception de mémoire"
                    (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Panier au choix (les modules restent)"
                    // url5, url6 and url7 are the same links as in the other speciality's list
                    // below, matching the shared titles at TXT5 to TXT7.
                    url7 = "https://course-69.example/"
                    url6 = "https://course-70.example/"
                    url5 = "https://course-71.example/"
                    url2 = "https://course-72.example/"
                    url1 = "https://course-73.example/"
                    url4 = "https://course-74.example/"
                    url3 = "https://course-75.example/"
                } else {
                    (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).text = "Communications optiques"
                    (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).text = "Communications mobiles"
                    (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).text = "Technologie et Protocoles pour le multimédia"
                    (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).text = "Dispositifs (Passifs/Actifs) RF et Micro-ondes"
                    (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).text = "Télévision numérique"
                    (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).text = "Recherche documentaire et conception de mémoire"
                    (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).text = "Panier au choix (les modules restent)"
                    url7 = "https://course-69.example/"
                    url6 = "https://course-70.example/"
                    url5 = "https://course-71.example/"
                    url2 = "https://course-76.example/"
                    url1 = "https://course-77.example/"
                    url4 = "https://course-78.example/"
                    url3 = "https://course-79.example/"
                }
            } else if (RS == "Réseaux") {
                // This branch fills no list. The dialog already shown above is dismissed at once,
                // and the screen opens straight on a single Drive link. The tap handlers below
                // still get attached to the dismissed view.
                intent.putExtra("Module Name", "https://drive.google.com/open?id=DRIVE_FILE_ID_1")
                dialog.dismiss()
                startActivity(intent)
            } else {
                // Same direct opening as the branch above, taken for any speciality other than
                // "Réseaux".
                intent.putExtra("Module Name", "https://drive.google.com/open?id=DRIVE_FILE_ID_2")
                dialog.dismiss()
                startActivity(intent)
            }
        }
        (mydialogModule.findViewById<View>(R.id.TXT1) as TextView).setOnClickListener {
            intent.putExtra("Module Name", url1)
            dialog.dismiss()
            startActivity(intent)
        }
        (mydialogModule.findViewById<View>(R.id.TXT2) as TextView).setOnClickListener {
            intent.putExtra("Module Name", url2)
            dialog.dismiss()
            startActivity(intent)
        }
        (mydialogModule.findViewById<View>(R.id.TXT3) as TextView).setOnClickListener {
            intent.putExtra("Module Name", url3)
            dialog.dismiss()
            startActivity(intent)
        }
        (mydialogModule.findViewById<View>(R.id.TXT4) as TextView).setOnClickListener {
            intent.putExtra("Module Name", url4)
            dialog.dismiss()
            startActivity(intent)
        }
        (mydialogModule.findViewById<View>(R.id.TXT5) as TextView).setOnClickListener {
            intent.putExtra("Module Name", url5)
            dialog.dismiss()
            startActivity(intent)
        }
        (mydialogModule.findViewById<View>(R.id.TXT6) as TextView).setOnClickListener {
            intent.putExtra("Module Name", url6)
            dialog.dismiss()
            startActivity(intent)
        }
        (mydialogModule.findViewById<View>(R.id.TXT7) as TextView).setOnClickListener {
            intent.putExtra("Module Name", url7)
            dialog.dismiss()
            startActivity(intent)
        }
        (mydialogModule.findViewById<View>(R.id.TXT8) as TextView).setOnClickListener {
            intent.putExtra("Module Name", url8)
            dialog.dismiss()
            startActivity(intent)
        }
    }

    override fun onStop() {
        super.onStop()
        // shutdownNow cancels the periodic ad check. Clearing the field lets the null check in
        // onStart build a new executor.
        scheduler?.shutdownNow()
        scheduler = null
        // Clearing the flag lets the next start show an interstitial again once one has loaded.
        hasShown = false
    }

    /**
     * Reads the signed-in user's node once. The !! on currentUser throws when nobody is signed in,
     * so this needs a current user; the menu handler calls it without checking.
     */
    private fun showData() {
        FirebaseDatabase.getInstance().getReference("Users")
            .child(FirebaseAuth.getInstance().currentUser!!.uid)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    // A cancelled read only shows the error text. user and the label keep their
                    // previous values.
                    Toast.makeText(applicationContext, databaseError.toString(), Toast.LENGTH_LONG).show()
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // getValue maps the snapshot onto User and gives null for an empty node. The
                    // label below then shows the text "null" in place of each missing part.
                    user = dataSnapshot.getValue(User::class.java)
                    if (user?.fneclisPoints != null) {
                        // The server value is copied to preferences, so getFneclisPoint can read
                        // it without a network call.
                        saveFneclisPoint(user?.fneclisPoints!!)
                    }
                    // Name, points and their value in dinars (one point is half a dinar)
                    findViewById<TextView>(R.id.myUserName).text =
                        "${user?.name?.toUpperCase(Locale.ROOT)}\n${user?.fneclisPoints} FP = ${user?.fneclisPoints?.div(2)} DA ( DZD )"
                }
            })
    }

    /**
     * apply writes to disk in the background, but the in-memory preferences update at once, so an
     * immediate getDaysArray already sees the new set.
     */
    private fun saveDaysArray(saveArray: ArrayList<String>) {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putStringSet("mydaysArray", saveArray.toMutableSet())
            apply()
        }
    }

    /**
     * Replaces myDaysArray with the stored set, or with an empty list when nothing is stored.
     * getPreferences is per activity, so other activities do not see these keys.
     */
    private fun getDaysArray() {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        myDaysArray = sharedPref.getStringSet("mydaysArray", setOf<String>())!!.toMutableList()
    }

    /**
     * Stores the last counted day, which isTheSameDay compares against on its next call.
     */
    private fun saveYoum(saveYoum: String) {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putString("lastYoum", saveYoum)
            apply()
        }
    }

    private fun getYoum() {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        myLastYoum = sharedPref.getString("lastYoum", "")!!
    }

    // Returns false only the first time it is called on a new day, and records that day
    fun isTheSameDay(): Boolean {
        // Both values are reloaded first, so the answer reflects what earlier calls stored, not
        // older field contents.
        getYoum()
        getDaysArray()
        // A day counts as new only when it differs from the stored last day and is not already in
        // the stored list. Example: with last day A and list {A}, a call on day B adds B, stores B
        // and returns false. A second call on day B finds B stored as the last day and returns
        // true.
        if (myLastYoum != IsSameDay().isTheDay() && !myDaysArray.contains(IsSameDay().isTheDay())) {
            myDaysArray.add(IsSameDay().isTheDay())
            // The whole list is rewritten on each new day and grows by one entry per counted day.
            saveDaysArray(myDaysArray.toMutableList() as ArrayList<String>)
            saveYoum(IsSameDay().isTheDay())
            return false
        }
        return true
    }

    /**
     * True only when an active network exists and reports connected. With no active network the
     * result is false rather than an exception.
     */
    fun isConnected(): Boolean {
        val connectivityManager = baseContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Called from onCreate and on every onResume, so each resume starts a new load into the field
     * that adCheck reads.
     */
    private fun prepareAd() {
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_1"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
    }

    /**
     * Saves the points under their own key. getFneclisPoint returns this value until it is
     * overwritten.
     */
    fun saveFneclisPoint(myPoints: Float) {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            putFloat("myFneclisPoint", myPoints)
            apply()
        }
    }

    /**
     * Returns nothing: the value lands in myFneclisPoint, which is 0 when nothing is stored.
     */
    fun getFneclisPoint() {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        myFneclisPoint = sharedPref.getFloat("myFneclisPoint", 0.0f)
    }

    /**
     * Stores the first-day value under its own key for getFirstDayReg.
     */
    fun saveFirstDayReg(firstDayReg: String?) {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        with(sharedPref.edit()) {
            // Throws on null. The only call, from DailyPointsRunnable, passes myFirstDay, which
            // starts empty and is only replaced by a non-null lastDate.
            putString("myFirstDayReg", firstDayReg!!)
            apply()
        }
    }

    /**
     * Loads the value into myFirstDayReg, or an empty string when none is stored. Callers read the
     * field afterwards.
     */
    fun getFirstDayReg() {
        val sharedPref = getPreferences(Context.MODE_PRIVATE) ?: return
        myFirstDayReg = sharedPref.getString("myFirstDayReg", "")!!
    }

    /**
     * Each return to the screen resets the choice. The module button hides and both labels return
     * to their prompts, so a year must be picked again before a semester.
     */
    override fun onResume() {
        super.onResume()
        findViewById<Button>(R.id.moduleBtn).visibility = View.GONE
        findViewById<Button>(R.id.domainBtn).text = "- إختر السّنة الدّراسية -"
        findViewById<Button>(R.id.moduleBtn).text = "- إختر السّداسي -"
        prepareAd()
        // Hides the side menu and its overlay together, as the menu and clearSpace handlers always
        // switch both.
        findViewById<RelativeLayout>(R.id.myMenuRL).visibility = View.GONE
        findViewById<ImageView>(R.id.clearSpace).visibility = View.GONE
        val isVerified = FirebaseAuth.getInstance().currentUser?.isEmailVerified
        val methode = intent.getStringExtra("Methode")
        // Goes to login only for a signed-in user whose email is unverified and whose Methode
        // extra is present and not "Phone". With no user, a missing extra or "Phone", the screen
        // stays.
        if (isVerified != null && methode != "Phone" && methode != null && !isVerified) {
            // This activity is not finished here, so it stays behind the login screen.
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The menu panel is looked up inside the main layout and kept in a local, so the handlers
        // below share it.
        val myMenuRL = findViewById<RelativeLayout>(R.id.mainRelativeLayout).findViewById<RelativeLayout>(R.id.myMenuRL)
        OneSignal.initWithContext(this)
        OneSignal.setAppId(getString(R.string.ONESIGNAL_APP_ID))
        mAuth = FirebaseAuth.getInstance()
        prepareAd()
        // Opening the menu starts a new server read for name and points, reloads the stored
        // points, then shows the menu with the overlay that closes it.
        findViewById<Button>(R.id.menu).setOnClickListener {
            showData()
            getFneclisPoint()
            myMenuRL.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.clearSpace).visibility = View.VISIBLE
        }
        findViewById<ImageView>(R.id.clearSpace).setOnClickListener {
            myMenuRL.visibility = View.GONE
            findViewById<ImageView>(R.id.clearSpace).visibility = View.GONE
        }

        // This replaces the ad that prepareAd just created. Only this object gets the listener,
        // which starts a new load each time the ad is closed so that it can be shown again.
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID_2"
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
            }
        }

        // The first check runs five seconds after onCreate, then every five seconds. It shows the
        // interstitial once it has loaded and then stops showing it until hasShown is reset. After
        // onStop clears the executor, onStart creates it again.
        adCheck = Runnable {
            runOnUiThread {
                // The check runs on the UI thread because the scheduler thread only posts it.
                // hasShown is set right after show, so the following ticks skip.
                if (mInterstitialAd.isLoaded && !hasShown) {
                    mInterstitialAd.show()
                    hasShown = true
                }
            }
        }
        // The same null check guards onStart, so the first start after onCreate does not create a
        // second executor.
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor()
            scheduler!!.scheduleAtFixedRate(adCheck, 5, 5, TimeUnit.SECONDS)
        }

        wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Turns Wi-Fi on when no network is connected. Nothing waits for the result, so the
        // connection checks below still see the earlier state.
        if (!isConnected()) {
            wifiManager!!.isWifiEnabled = true
        }

        // Year choice dialog
        val builder = AlertDialog.Builder(this)
        // The year dialog view is inflated once here and reused each time domainBtn opens it. Its
        // handlers stay attached between openings.
        val mydialog = layoutInflater.inflate(R.layout.choices_dialog, null)
        builder.setView(mydialog)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Asks for the semester, then for masters the speciality, before Modules runs.
        findViewById<Button>(R.id.moduleBtn).setOnClickListener(MainActivityDialogClickListener(this, mydialog, dialog))
        // The first- and second-year handlers are kept as values because the year button attaches
        // them again before each opening. Each writes the tapped label plus the licence suffix
        // into domainBtn and reveals moduleBtn, so a semester can be picked next.
        val licence1Click = View.OnClickListener {
            findViewById<Button>(R.id.domainBtn).text =
                (mydialog.findViewById<View>(R.id.TXT2) as TextView).text.toString() + " ليسانس"
            dialog.dismiss()
            findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
        }
        val licence2Click = View.OnClickListener {
            findViewById<Button>(R.id.domainBtn).text =
                (mydialog.findViewById<View>(R.id.TXT3) as TextView).text.toString() + " ليسانس"
            dialog.dismiss()
            findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
        }
        // The semester step replaces the handlers of TXT2 and TXT3: they are put back each time
        // the year dialog opens.
        findViewById<Button>(R.id.domainBtn).setOnClickListener {
            (mydialog.findViewById<View>(R.id.TXT2) as TextView).setOnClickListener(licence1Click)
            (mydialog.findViewById<View>(R.id.TXT3) as TextView).setOnClickListener(licence2Click)
            DialogContentListener(mydialog, dialog).onClick(it)
        }
        (mydialog.findViewById<View>(R.id.TXT4) as TextView).setOnClickListener {
            findViewById<Button>(R.id.domainBtn).text =
                (mydialog.findViewById<View>(R.id.TXT4) as TextView).text.toString() + " ليسانس"
            dialog.dismiss()
            findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
        }
        (mydialog.findViewById<View>(R.id.TXT6) as TextView).setOnClickListener {
            findViewById<Button>(R.id.domainBtn).text =
                (mydialog.findViewById<View>(R.id.TXT6) as TextView).text.toString() + " ماستر"
            dialog.dismiss()
            findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
        }
        (mydialog.findViewById<View>(R.id.TXT7) as TextView).setOnClickListener {
            findViewById<Button>(R.id.domainBtn).text =
                (mydialog.findViewById<View>(R.id.TXT7) as TextView).text.toString() + " ماستر"
            dialog.dismiss()
            findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
        }

        // The user is read once here. This local is also handed to the delayed runnable, so a
        // sign-out later in this run does not change what it holds.
        val currentUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        if (currentUser != null && isConnected()) {
            showData()
        }
        // This show does not set hasShown, so adCheck may still show an interstitial afterwards.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }

        // Daily points dialog
        val builderPoints = AlertDialog.Builder(this)
        // The points dialog is built here and handed to DailyPointsRunnable. Its agree button only
        // closes it.
        val mydialogPoints = layoutInflater.inflate(R.layout.added_points, null)
        builderPoints.setView(mydialogPoints)
        val dialogPoints = builderPoints.create()
        dialogPoints.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mydialogPoints.findViewById<Button>(R.id.agreePointsBtn).setOnClickListener {
            dialogPoints.dismiss()
        }
        // The switch in this shared layout is hidden on this screen.
        mydialogPoints.findViewById<Switch>(R.id.mySwitch).visibility = View.GONE
        mydialogPoints.findViewById<LottieAnimationView>(R.id.animationView)
            .addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {}
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })

        // The value sits in a Ref holder rather than a plain local, so the Firebase callback can
        // replace it after onCreate returns and the delayed runnable sees the new value. If the
        // read has not finished within five seconds, or the user has no lastDate, the runnable
        // gets the empty string.
        val myFirstDay = Ref.ObjectRef<String>()
        myFirstDay.element = ""
        // The read runs only when a user is signed in and online. Otherwise myFirstDay stays
        // empty.
        if (currentUser != null && isConnected()) {
            FirebaseDatabase.getInstance().getReference("Users")
                .child(FirebaseAuth.getInstance().currentUser!!.uid)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        Toast.makeText(applicationContext, databaseError.toString(), Toast.LENGTH_LONG).show()
                    }

                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        user = dataSnapshot.getValue(User::class.java)
                        if (user?.lastDate != null) {
                            // Only a non-null lastDate replaces the empty starting value.
                            myFirstDay.element = user!!.lastDate
                        }
                    }
                })
        }

        // The sound is created once here and passed to the runnable along with the dialog.
        val mp: MediaPlayer = MediaPlayer.create(this, R.raw.you_win)
        // Runs once, five seconds after onCreate, and adds the daily points at most once a day.
        Handler().postDelayed(DailyPointsRunnable(this, myFirstDay, currentUser, dialogPoints, mp), 5000)

        // Opens the page through ACTION_VIEW, so whichever app handles the link shows it.
        val openFacebookPage = {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/PAGE_ID")))
        }
        findViewById<TextView>(R.id.facebookTxt).setOnClickListener {
            openFacebookPage()
        }
        findViewById<TextView>(R.id.favoriteListTXT).setOnClickListener(StoreClickListener(StoreAction(this)))

        // Policy dialog
        val builderPol = AlertDialog.Builder(this)
        // The policy dialog is built once and shown only from pPolicyTXT. Its two link buttons
        // open pages in another app and leave the dialog open.
        val mydialogPol = layoutInflater.inflate(R.layout.policypage, null)
        builderPol.setView(mydialogPol)
        val dialogPol = builderPol.create()
        dialogPol.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        mydialogPol.findViewById<Button>(R.id.agreePolBtn).setOnClickListener {
            dialogPol.dismiss()
        }
        mydialogPol.findViewById<Button>(R.id.privacyBtn).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy.html")))
        }
        mydialogPol.findViewById<Button>(R.id.contentBtn).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/content-policy.html")))
        }
        findViewById<TextView>(R.id.pPolicyTXT).setOnClickListener {
            dialogPol.show()
        }

        // This screen is finished, so Back from the login screen does not return to it.
        findViewById<Button>(R.id.logout).setOnClickListener {
            FirebaseAuth.getInstance().signOut()
            val loginIntent = Intent(applicationContext, LoginActivity::class.java)
            startActivity(loginIntent)
            finish()
        }
        findViewById<ImageView>(R.id.clearSpace).setOnClickListener {
            myMenuRL.visibility = View.GONE
            findViewById<ImageView>(R.id.clearSpace).visibility = View.GONE
        }
    }

    /**
     * Recreates the ad poller after onStop. The first check comes five seconds after each start.
     */
    override fun onStart() {
        super.onStart()
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor()
            scheduler!!.scheduleAtFixedRate(adCheck, 5, 5, TimeUnit.SECONDS)
        }
        // A signed-out user is sent to login on every start. This screen is not finished, so it
        // stays in the back stack.
        if (FirebaseAuth.getInstance().currentUser == null) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
        } else {
            // Shown on every start while signed in, including returns from other screens.
            Toast.makeText(applicationContext, "Se connecter avec succès", Toast.LENGTH_SHORT).show()
        }
    }
}
