/*
 * Downloaders for players: either the rows from the server, or the images linked from the stored
 * player rows.
 */
package com.velnevio.mydefaultpname.tasks.players

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class PlayerDownloader(conference: Conference?) : BaseDownloader(conference, "players")
class PlayerImageDownloader(conference: Conference?) : BaseDownloader(conference, "players", true)
