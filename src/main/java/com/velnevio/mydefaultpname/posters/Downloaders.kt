/*
 * Downloaders for posters and posterNotes, each replacing its stored rows from the server.
 */
package com.velnevio.mydefaultpname.posters

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class PosterDownloader(conference: Conference?) : BaseDownloader(conference, "posters")
class PosterNotesDownloader(conference: Conference?) : BaseDownloader(conference, "posterNotes")
