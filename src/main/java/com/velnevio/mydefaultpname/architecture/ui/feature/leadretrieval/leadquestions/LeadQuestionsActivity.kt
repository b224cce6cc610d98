package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadquestions

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.velnevio.mydefaultpname.leads.LeadStore

/** The lead questions, each with the answers of the lead in the `LeadAccountID` extra. */
class LeadQuestionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val store = LeadStore(this)
        val answers = store.find(intent.getStringExtra("LeadAccountID"))?.leadAnswerList.orEmpty()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(24, 24, 24, 24) }
        for (question in store.questions()) {
            list.addView(TextView(this).apply { text = question.title; textSize = 18f })
            val given = answers.firstOrNull { it.questionId == question.id }?.answers.orEmpty()
            list.addView(TextView(this).apply { text = given.joinToString("\n").ifEmpty { "-" } })
        }
        setContentView(ScrollView(this).apply { addView(list) })
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(RESULT_OK, Intent().putExtra("LeadAccountID", intent.getStringExtra("LeadAccountID")))
        finish()
    }
}
