package com.velnevio.mydefaultpname

import android.app.Activity
import android.os.Build
import android.widget.Toast

object StringUtils {
    private val downloadTypeNames = mapOf(
        1 to "presentations", 2 to "posters", 3 to "app users", 4 to "attendees", 5 to "booth list",
        6 to "presenter list", 7 to "presenters", 8 to "config", 9 to "news", 12 to "schedules",
        14 to "messages", 15 to "slide list", 16 to "booth notes", 17 to "tasks", 18 to "surveys",
        19 to "achievements", 20 to "who's who", 21 to "players", 22 to "poster images",
        23 to "home screen", 24 to "grab bag", 25 to "config data", 26 to "meetings",
        27 to "documents", 28 to "team members", 29 to "todos", 30 to "feed", 31 to "GDPR",
        32 to "slide data"
    )

    @JvmStatic
    fun isOreoOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    @JvmStatic
    fun downloadTypeName(id: Int) = downloadTypeNames[id] ?: "type $id"

    @JvmStatic
    fun isNotEmpty(text: CharSequence?) = !text.isNullOrEmpty()

    @JvmStatic
    fun hasValue(text: String?) = !text.isNullOrBlank()

    @JvmStatic
    fun displayMessage(activity: Activity, message: String?) {
        Toast.makeText(activity, message ?: "", Toast.LENGTH_LONG).show()
    }
}
