package com.velnevio.mydefaultpname.core.presentation.viewmodel.factory

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit.LeadEditViewModel
import javax.inject.Inject

/** Creates the lead edit screen's view model. */
class ViewModelFactory @Inject constructor(private val context: Context) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LeadEditViewModel(context) as T
}
