/*
 * Downloaders for presenters, presenterList and presenterNotes, each replacing its stored rows;
 * the first one requires a non-null conference.
 */
package com.velnevio.mydefaultpname.presenters

import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.network.BaseDownloader

class PresenterDownloader(conference: Conference) : BaseDownloader(conference, "presenters")
class PresenterListDownloader(conference: Conference?) : BaseDownloader(conference, "presenterList")
class PresenterNotesDownloader(conference: Conference?) : BaseDownloader(conference, "presenterNotes")
