/*
 * Downloaders for teamMembers: either the rows from the server, or the images linked from the
 * stored member rows.
 */
package com.velnevio.mydefaultpname.team_members

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class TeamMemberDownloader(conference: Conference?) : BaseDownloader(conference, "teamMembers")
class TeamMemberImageDownloader(conference: Conference?) : BaseDownloader(conference, "teamMembers", true)
