package com.velnevio.mydefaultpname.leads

import android.content.Context
import com.google.gson.JsonObject
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.Lead
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.LeadQuestion
import com.velnevio.mydefaultpname.database.Dao
import com.velnevio.mydefaultpname.database.QueryBuilder
import com.velnevio.mydefaultpname.network.ServerApi
import com.velnevio.mydefaultpname.settings.Settings

/** The current conference's leads: stored by the sync, changed here and on the server. */
class LeadStore(private val context: Context) {
    private val leads = Dao<Lead, String>(context, "leads", Lead::class.java)
    /**
     * Read once, at construction; after the conference changes, a new store is needed.
     */
    val eventId = Settings(context).conferenceId

    /**
     * A null account id matches leads whose accountID is missing or JSON null.
     */
    private fun byAccount(accountID: String?) = QueryBuilder().equalTo("accountID", accountID)

    fun find(accountID: String?): Lead? = leads.query(byAccount(accountID)).firstOrNull()

    fun questions(): List<LeadQuestion> =
        Dao<LeadQuestion, Int>(context, "leadQuestions", LeadQuestion::class.java).query(QueryBuilder())

    /** Stores the lead over the stored one; false when it isn't stored. */
    fun save(lead: Lead) = leads.update(byAccount(lead.accountID), lead)

    /** Posts the fields to the server; when it takes them, they are stored too. */
    fun send(accountID: String, fields: JsonObject): Boolean {
        // Only a body of exactly true, after trimming, counts as taken. A status other than 200
        // throws from post.
        val taken = ServerApi.post(context, "$eventId/leads/$accountID", fields.toString()).trim() == "true"
        if (taken) {
            // With no stored lead there is nothing to merge, and the server's answer still counts.
            val merged = Dao.gson.toJsonTree(find(accountID) ?: return true).asJsonObject
            // Sent fields replace same-named stored ones: stored {name: A, city: B} plus sent
            // {city: C} gives {name: A, city: C}.
            fields.entrySet().forEach { merged.add(it.key, it.value) }
            save(Dao.gson.fromJson(merged, Lead::class.java))
        }
        return taken
    }
}
