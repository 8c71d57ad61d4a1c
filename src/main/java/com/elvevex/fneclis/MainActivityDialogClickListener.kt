/*
 * Turns a shared dialog into a two-step picker and sends the user's choices to activity.Modules.
 * Each click on the trigger view resets the dialog to two fixed semester rows, TXT2 and TXT3, and
 * hides every other row and divider. Picking a row copies its label into moduleBtn and reads
 * domainBtn. For two specific domain labels, the same dialog is reopened as a specialty choice
 * between "Réseaux" and "Systemes". Otherwise the semester pick goes straight to Modules. All
 * state lives in the activity's button texts and visibility and in the rows' labels and click
 * listeners.
 */
package com.elvevex.fneclis

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/**
 * Row and divider lookups go through mydialog, while moduleBtn and domainBtn are looked up on
 * activity. A layout missing any of these ids makes the matching cast or property access fail at
 * click time.
 */
internal class MainActivityDialogClickListener(var activity: MainActivity, var mydialog: View, var dialog: AlertDialog) : View.OnClickListener {
    /**
     * Resetting the labels and listeners here undoes any specialty relabeling left over from an
     * earlier pass, so every opening starts at the semester step.
     */
    override fun onClick(v: View?) {
        (mydialog.findViewById(R.id.TXT1) as TextView).visibility = View.GONE

        (mydialog.findViewById(R.id.TXT2) as TextView).text = "السّداسي الأوّل"

        (mydialog.findViewById(R.id.TXT3) as TextView).text = "السّداسي الثّاني"

        (mydialog.findViewById(R.id.TXT4) as TextView).visibility = View.GONE

        (mydialog.findViewById(R.id.TXT5) as TextView).visibility = View.GONE

        (mydialog.findViewById(R.id.TXT6) as TextView).visibility = View.GONE

        (mydialog.findViewById(R.id.TXT7) as TextView).visibility = View.GONE

        mydialog.findViewById<View>(R.id.divider).visibility = View.GONE

        mydialog.findViewById<View>(R.id.divider3).visibility = View.GONE

        mydialog.findViewById<View>(R.id.divider4).visibility = View.GONE

        mydialog.findViewById<View>(R.id.divider5).visibility = View.GONE

        mydialog.findViewById<View>(R.id.divider6).visibility = View.GONE

        (mydialog.findViewById(R.id.TXT2) as TextView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // moduleBtn keeps this semester label through the specialty step, so Modules later
                // receives the domain, the semester and the specialty in that order.
                activity.findViewById<Button>(R.id.moduleBtn).text = mydialog.findViewById<TextView>(R.id.TXT2).text
                dialog.dismiss()
                // The domain is matched by exact button text, so any other text, including an
                // unset button, takes the direct path.
                if (activity.findViewById<Button>(R.id.domainBtn).text.toString() != "السّنة الأولى ماستر" &&
                    activity.findViewById<Button>(R.id.domainBtn).text.toString() != "السّنة الثّانية ماستر") {
                    // Modules runs only when moduleBtn is already visible. On a first pick with
                    // moduleBtn hidden, the button just appears showing the label and nothing
                    // loads until the dialog is opened and a row picked again.
                    if (activity.findViewById<Button>(R.id.moduleBtn).visibility == View.VISIBLE) {
                        // In this direct path, the third argument is the same label that was just
                        // copied into moduleBtn.
                        activity.Modules(activity.findViewById<Button>(R.id.domainBtn).text.toString(),activity.findViewById<Button>(R.id.moduleBtn).text.toString(),mydialog.findViewById<TextView>(R.id.TXT2).text.toString(),activity)
                        return
                    }
                    activity.findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
                    return
                }

                // Master years: ask for the specialty before loading the modules
                (mydialog.findViewById(R.id.TXT2) as TextView).text = "Réseaux"
                (mydialog.findViewById(R.id.TXT3) as TextView).text = "Systemes"
                // The same dialog reopens with relabeled rows. A view holds a single click
                // listener, so the two below replace the semester handlers, and the next tap on
                // either row is read as a specialty.
                dialog.show()

                (mydialog.findViewById(R.id.TXT2) as TextView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // If moduleBtn is still hidden, the tap only reveals it and leaves the
                        // dialog open, so a second tap is needed before anything loads.
                        if (activity.findViewById<Button>(R.id.moduleBtn).visibility == View.VISIBLE) {
                            // The specialty label goes in as the third argument, while moduleBtn
                            // still shows the semester.
                            activity.Modules(activity.findViewById<Button>(R.id.domainBtn).text.toString(),activity.findViewById<Button>(R.id.moduleBtn).text.toString(),mydialog.findViewById<TextView>(R.id.TXT2).text.toString(),activity)
                            dialog.dismiss()
                        } else {
                            activity.findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
                        }
                    }
                })

                (mydialog.findViewById(R.id.TXT3) as TextView).setOnClickListener(object : View.OnClickListener {
                    // Same as the TXT2 specialty handler, but it passes TXT3's label.
                    override fun onClick(v: View?) {
                        if (activity.findViewById<Button>(R.id.moduleBtn).visibility == View.VISIBLE) {
                            activity.Modules(activity.findViewById<Button>(R.id.domainBtn).text.toString(),activity.findViewById<Button>(R.id.moduleBtn).text.toString(),mydialog.findViewById<TextView>(R.id.TXT3).text.toString(),activity)
                            dialog.dismiss()
                        } else {
                            activity.findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
                        }
                    }
                })
            }
        })

        (mydialog.findViewById(R.id.TXT3) as TextView).setOnClickListener(object : View.OnClickListener {
            // Mirrors the TXT2 handler using TXT3's label. A change to either flow has to be made
            // in both.
            override fun onClick(v: View?) {
                activity.findViewById<Button>(R.id.moduleBtn).text = mydialog.findViewById<TextView>(R.id.TXT3).text
                dialog.dismiss()
                if (activity.findViewById<Button>(R.id.domainBtn).text.toString() != "السّنة الأولى ماستر" &&
                    activity.findViewById<Button>(R.id.domainBtn).text.toString() != "السّنة الثّانية ماستر") {
                    if (activity.findViewById<Button>(R.id.moduleBtn).visibility == View.VISIBLE) {
                        activity.Modules(activity.findViewById<Button>(R.id.domainBtn).text.toString(),activity.findViewById<Button>(R.id.moduleBtn).text.toString(),mydialog.findViewById<TextView>(R.id.TXT3).text.toString(),activity)
                        return
                    }
                    activity.findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
                    return
                }

                // Master years: ask for the specialty before loading the modules
                (mydialog.findViewById(R.id.TXT2) as TextView).text = "Réseaux"
                (mydialog.findViewById(R.id.TXT3) as TextView).text = "Systemes"
                // Reopens the dialog for the specialty step. As in the TXT2 branch, the listeners
                // below overwrite the semester handlers.
                dialog.show()

                (mydialog.findViewById(R.id.TXT2) as TextView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // If moduleBtn is hidden, the tap only reveals it and the dialog stays
                        // open.
                        if (activity.findViewById<Button>(R.id.moduleBtn).visibility == View.VISIBLE) {
                            activity.Modules(activity.findViewById<Button>(R.id.domainBtn).text.toString(),activity.findViewById<Button>(R.id.moduleBtn).text.toString(),mydialog.findViewById<TextView>(R.id.TXT2).text.toString(),activity)
                            dialog.dismiss()
                        } else {
                            activity.findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
                        }
                    }
                })

                (mydialog.findViewById(R.id.TXT3) as TextView).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Loads using the chosen specialty and then closes the dialog.
                        if (activity.findViewById<Button>(R.id.moduleBtn).visibility == View.VISIBLE) {
                            activity.Modules(activity.findViewById<Button>(R.id.domainBtn).text.toString(),activity.findViewById<Button>(R.id.moduleBtn).text.toString(),mydialog.findViewById<TextView>(R.id.TXT3).text.toString(),activity)
                            dialog.dismiss()
                        } else {
                            activity.findViewById<Button>(R.id.moduleBtn).visibility = View.VISIBLE
                        }
                    }
                })
            }
        })

        // Shown last, so the rows already have their labels and handlers before the user can tap
        // them.
        dialog.show()
    }
}
