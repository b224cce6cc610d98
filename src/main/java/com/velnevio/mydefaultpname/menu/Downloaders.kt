/*
 * Downloads the conference's menu rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.menu

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class MenuDownloader(conference: Conference?) : BaseDownloader(conference, "menu")
