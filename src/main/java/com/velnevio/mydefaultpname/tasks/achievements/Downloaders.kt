/*
 * Downloads the conference's achievements rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.tasks.achievements

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class AchievementDownloader(conference: Conference?) : BaseDownloader(conference, "achievements")
