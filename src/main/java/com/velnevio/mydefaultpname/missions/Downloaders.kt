/*
 * Downloads the conference's missions rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.missions

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class MissionDownloader(conference: Conference?) : BaseDownloader(conference, "missions")
