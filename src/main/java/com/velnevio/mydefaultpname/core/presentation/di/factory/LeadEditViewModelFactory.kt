package com.velnevio.mydefaultpname.core.presentation.di.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.LeadProfileViewModel
import javax.inject.Inject

/** Creates the lead profile screen's view model. */
class LeadEditViewModelFactory @Inject constructor(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LeadProfileViewModel(context) as T
}
