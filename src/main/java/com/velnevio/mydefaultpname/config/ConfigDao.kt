package com.velnevio.mydefaultpname.config

import android.content.Context
import com.velnevio.mydefaultpname.database.Dao

class ConfigDao(context: Context) : Dao<ConfigInfo, Int>(context, "config", ConfigInfo::class.java)
