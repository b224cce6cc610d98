package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonParser
import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.Lead
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.LeadEditScreenData
import com.velnevio.mydefaultpname.architecture.domain.util.Result
import com.velnevio.mydefaultpname.architecture.domain.util.load
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.database.Dao
import com.velnevio.mydefaultpname.leads.LeadStore
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class LeadEditViewModel(private val context: Context) : ViewModel() {
    private val store = LeadStore(context)
    private val screen = MutableLiveData<Result<*>>()
    private val states = MutableLiveData<Result<*>>()
    private val update = MutableLiveData<Result<*>>()

    val leadEditScreenResult: LiveData<Result<*>> = screen
    val statesResult: LiveData<Result<*>> = states
    val updateLeadResult: LiveData<Result<*>> = update

    fun getLeadEditScreenData(accountID: String?) = screen.load {
        val lead = store.find(accountID) ?: throw NoSuchElementException("Lead $accountID not found")
        LeadEditScreenData(
            lead,
            Conference.getConference(store.eventId).config,
            context.resources.getStringArray(R.array.pronouns).toList(),
            context.resources.getStringArray(R.array.countries).toList()
        )
    }

    /** The states of a country, placeholder first; only the placeholder for a country without a list. */
    fun getStates(country: String?) = states.load {
        val all = context.resources.openRawResource(R.raw.states).bufferedReader().use { JsonParser.parseReader(it).asJsonObject }
        all.get(country ?: "")?.asJsonArray?.map { it.asString } ?: listOf("Select a State...")
    }

    fun updateLead(lead: Lead) = update.load { store.save(lead) }

    fun sendLeadProfileDataToServer(lead: Lead) {
        val fields = Dao.gson.toJsonTree(lead).asJsonObject
        listOf("id", "accountID", "stars", "notes", "tags", "leadAnswerList").forEach { fields.remove(it) }
        Completable.fromAction { store.send(lead.accountID ?: return@fromAction, fields) }
            .subscribeOn(Schedulers.io())
            .subscribe({}, { Timber.e(it, "Lead %s not sent", lead.accountID) })
    }
}
