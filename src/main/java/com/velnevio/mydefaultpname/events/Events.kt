/*
 * Message classes; TertiaryMenu posts the menu-related ones on the default EventBus.
 */
package com.velnevio.mydefaultpname.events

import com.velnevio.mydefaultpname.config.ConfigInfo

class ConfigUpdatedEvent(val configInfo: ConfigInfo)
class EventDataDownloadedEvent(val conferenceId: String)
class OpenQuestionsEvent
class OpenActionsEvent
class OpenLeadEditEvent
class ConnectivityCheckEvent
class NotesEditEvent
