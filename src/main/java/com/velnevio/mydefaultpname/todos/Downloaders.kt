package com.velnevio.mydefaultpname.todos

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class TodoDownloader(conference: Conference?) : BaseDownloader(conference, "todos")
