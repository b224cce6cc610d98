/*
 * Downloaders for documents: either the rows from the server, or the files that their URL fields
 * link to.
 */
package com.velnevio.mydefaultpname.documents

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class DocumentDownloader(conference: Conference?) : BaseDownloader(conference, "documents")
class DocumentImageDownloader(conference: Conference?) : BaseDownloader(conference, "documents", true)
