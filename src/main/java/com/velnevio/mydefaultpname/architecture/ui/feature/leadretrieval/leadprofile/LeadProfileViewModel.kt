package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.velnevio.mydefaultpname.architecture.domain.model.leadretrieval.LeadProfileData
import com.velnevio.mydefaultpname.architecture.domain.util.Result
import com.velnevio.mydefaultpname.architecture.domain.util.load
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.leads.LeadStore

class LeadProfileViewModel(context: Context) : ViewModel() {
    private val store = LeadStore(context)
    private val profile = MutableLiveData<Result<*>>()
    private val rating = MutableLiveData<Result<*>>()
    private val notes = MutableLiveData<Result<*>>()

    val leadProfile: LiveData<Result<*>> = profile
    val ratingResult: LiveData<Result<*>> = rating
    val notesResult: LiveData<Result<*>> = notes

    fun loadLeadProfile(accountID: String) = profile.load {
        val lead = store.find(accountID) ?: throw NoSuchElementException("Lead $accountID not found")
        val account = Conference.getConference(store.eventId).account
        LeadProfileData(lead, store.questions(), account.exhibitorId, account.accountID, store.eventId)
    }

    fun setRatings(accountID: String, stars: Int) = rating.load {
        store.send(accountID, JsonObject().apply { addProperty("stars", stars.toString()) })
    }

    fun updateNotes(accountID: String, text: String) = notes.load {
        store.send(accountID, JsonObject().apply { addProperty("notes", text) })
    }
}
