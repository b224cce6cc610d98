package com.velnevio.mydefaultpname.appusers

import android.content.Context
import com.velnevio.mydefaultpname.database.Dao
import com.velnevio.mydefaultpname.query.QueryParams

/** A user of the event app; ribbonIDs is a comma-separated list of ribbon ids. */
class AppUser(val accountID: String? = null, val ribbonIDs: String? = null, val photoURL: String? = null)

class AppUserRepository(context: Context) {
    private val dao = Dao<AppUser, String>(context, "appUsers", AppUser::class.java)

    fun query(params: QueryParams): AppUser? = dao.query(params).firstOrNull()
}
