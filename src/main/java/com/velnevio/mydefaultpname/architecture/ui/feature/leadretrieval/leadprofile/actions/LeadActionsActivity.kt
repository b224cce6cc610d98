package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.actions

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velnevio.mydefaultpname.leads.LeadStore

/** The action tags of the lead in the `LeadAccountID` extra. */
class LeadActionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = ActionListAdapter()
        adapter.setTags(LeadStore(this).find(intent.getStringExtra("LeadAccountID"))?.tags.orEmpty(), true)
        setContentView(RecyclerView(this).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(RESULT_OK, Intent().putExtra("LeadAccountID", intent.getStringExtra("LeadAccountID")))
        finish()
    }
}
