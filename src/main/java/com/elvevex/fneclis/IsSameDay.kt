/*
 * Builds today's date as a "dd MM yyyy" string, using java.time on API 26 and up and
 * SimpleDateFormat on older devices, storing it in a field each call overwrites.
 */
package com.elvevex.fneclis

import android.os.Build
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import java.util.Date

class IsSameDay: MainActivity() {

    private lateinit var todayDate: String

    // Get today's date in "dd MM yyyy" format



    fun isTheDay(): String {

        // Get today's date
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)      //Build.VERSION_CODES.O = 26
        {

            val date = LocalDateTime.now()
                // LocalDateTime.parse expects ISO-8601 text, so the "dd MM yyyy" string throws and
                // the catch returns that formatted string.
                todayDate = try {
                    LocalDateTime.parse(date.format(DateTimeFormatter.ofPattern("dd MM yyyy"))).toString()
                } catch (e: DateTimeParseException){
                    date.format(DateTimeFormatter.ofPattern("dd MM yyyy")).toString()
                }

        }
        else
        {
            val date = Date()
                todayDate = SimpleDateFormat("dd MM yyyy").format(date)
        }

        return todayDate

    }
}
