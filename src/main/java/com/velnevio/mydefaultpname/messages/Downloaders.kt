/*
 * Downloads the conference's messages rows, replacing the stored ones.
 */
package com.velnevio.mydefaultpname.messages

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class MessageDownloader(conference: Conference?) : BaseDownloader(conference, "messages")
