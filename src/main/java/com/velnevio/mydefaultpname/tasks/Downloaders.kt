/*
 * Downloaders for tasks: either the rows from the server, or the images linked from the stored
 * task rows.
 */
package com.velnevio.mydefaultpname.tasks

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class TaskDownloader(conference: Conference?) : BaseDownloader(conference, "tasks")
class TaskImageDownloader(conference: Conference?) : BaseDownloader(conference, "tasks", true)
