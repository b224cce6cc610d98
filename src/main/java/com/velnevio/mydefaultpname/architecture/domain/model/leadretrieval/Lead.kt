package com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval

import com.velnevio.mydefaultpname.config.ConfigInfo

/** A lead as the server sends it in `leads` and as the app stores it. */
class Lead {
    var id: String? = null
    var accountID: String? = null
    var fn: String? = null
    var ln: String? = null
    var fulln: String? = null
    var fulln2: String? = null
    var pronouns: String? = null
    var pos: String? = null
    var org: String? = null
    var web: String? = null
    var city: String? = null
    var state: String? = null
    var country: String? = null
    var cell: String? = null
    var office: String? = null
    var email: String? = null
    var twitter: String? = null
    var lin: String? = null
    var bio: String? = null
    var photoURL: String? = null
    var photoDeleteFlag: String = "0"
    var stars: String? = null
    var notes: String? = null
    var tags: List<String>? = null
    var leadAnswerList: List<LeadAnswer>? = null
}

class LeadAnswer(val questionId: Int = 0, val answers: List<String> = emptyList())

/** A row of `leadQuestions`. */
class LeadQuestion(val id: Int = 0, val title: String? = null)

class LeadEditScreenData(
    val lead: Lead,
    val configInfo: ConfigInfo,
    val pronouns: List<String>,
    val countries: List<String>
)

class LeadProfileData(
    val lead: Lead,
    val questions: List<LeadQuestion>?,
    val exhibitorId: String?,
    val userId: String?,
    val eventId: String?
)
