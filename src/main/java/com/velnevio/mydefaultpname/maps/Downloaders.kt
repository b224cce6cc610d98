/*
 * Downloads the conference's maps rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.maps

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class MapDownloader(conference: Conference?) : BaseDownloader(conference, "maps")
