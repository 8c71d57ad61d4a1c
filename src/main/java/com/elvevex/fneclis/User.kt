package com.elvevex.fneclis

/**
 * The record stored under Users/<uid>. Every value has a default, so the database can build one
 * with no arguments.
 */
data class User(
    var name: String? = null,
    var email: String? = null,
    var gender: String? = null,
    var fneclisPoints: Float? = null,
    var dailyPoints: Float? = null,
    var readingPoints: Float? = null,
    var rewardingPoints: Float? = null,
    var extra1: String? = null,
    var extra2: String? = null,
    var lastDate: String? = null
)
