package com.velnevio.mydefaultpname.conference

import com.google.gson.JsonParser
import com.velnevio.mydefaultpname.EventScribeApplication
import com.velnevio.mydefaultpname.config.ConfigDao
import com.velnevio.mydefaultpname.config.ConfigInfo
import com.velnevio.mydefaultpname.database.QueryBuilder
import com.velnevio.mydefaultpname.settings.Settings

/** The signed-in account; leadJson holds its lead retrieval licence, e.g. {"exhibitorId":"E55"}. */
class Account(val accountID: String? = null, val leadJson: String? = null) {
    val exhibitorId: String?
        get() = leadJson?.let { JsonParser.parseString(it).asJsonObject.get("exhibitorId")?.asString }
}

/** An event: its id, its stored config and the signed-in account. */
class Conference(val appEventID: String?) {
    var config: ConfigInfo = ConfigDao(EventScribeApplication.getInstance())
        .query(QueryBuilder().equalTo("appEventID", appEventID)).firstOrNull() ?: ConfigInfo(appEventID)

    val account: Account = Settings(EventScribeApplication.getInstance()).account ?: Account()

    companion object {
        @JvmStatic
        fun getConference(id: String?) = Conference(id)
    }
}
