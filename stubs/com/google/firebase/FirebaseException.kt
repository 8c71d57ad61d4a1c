// Stand-in for the Firebase base exception (service not served here).
package com.google.firebase

open class FirebaseException(message: String) : Exception(message)
