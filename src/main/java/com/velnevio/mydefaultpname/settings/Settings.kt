package com.velnevio.mydefaultpname.settings

import android.content.Context
import com.google.gson.Gson
import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.conference.Account

/** The app's settings: the server's base URL, the current conference and the signed-in account. */
class Settings(private val context: Context) {
    /**
     * apply writes in the background, but every instance reads the same in-process preferences, so
     * the change is seen at once.
     */
    private val prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    /**
     * A stored URL wins over the built-in server_url resource.
     */
    var serverUrl: String
        get() = prefs.getString("serverUrl", null) ?: context.getString(R.string.server_url)
        set(value) = prefs.edit().putString("serverUrl", value).apply()

    /**
     * Null until a conference has been stored.
     */
    var conferenceId: String?
        get() = prefs.getString("conferenceId", null)
        set(value) = prefs.edit().putString("conferenceId", value).apply()

    /** Written by whoever signs the user in. */
    var account: Account?
        get() = prefs.getString("account", null)?.let { Gson().fromJson(it, Account::class.java) }
        set(value) = prefs.edit().putString("account", Gson().toJson(value)).apply()
}
