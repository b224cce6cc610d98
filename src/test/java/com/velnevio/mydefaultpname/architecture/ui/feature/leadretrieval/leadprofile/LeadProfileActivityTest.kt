/*
 * Robolectric tests of LeadProfileActivity on the synced event 1001. They cover how leads A100 and
 * A200 are shown and how the rating, notes, tertiary menu and engagement link behave. Screens are
 * driven through widgets, EventBus posts and Robolectric's record of started activities and their
 * results. Server effects are read back from the leads.json that StubServer rewrites, and open()
 * treats a non-empty lead name as a loaded profile.
 */
package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonParser
import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.SyncedEventTest
import com.velnevio.mydefaultpname.TestSupport
import com.velnevio.mydefaultpname.TestSupport.context
import com.velnevio.mydefaultpname.TestSupport.waitUntil
import com.velnevio.mydefaultpname.WebviewActivityWithSearch
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadquestions.LeadQuestionsActivity
import com.velnevio.mydefaultpname.events.ConnectivityCheckEvent
import com.velnevio.mydefaultpname.events.NotesEditEvent
import com.velnevio.mydefaultpname.events.OpenLeadEditEvent
import com.velnevio.mydefaultpname.leads.LeadStore
import com.velnevio.mydefaultpname.settings.Settings
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LeadProfileActivityTest : SyncedEventTest() {
    private fun open(id: String): LeadProfileActivity {
        val intent = Intent(context, LeadProfileActivity::class.java).putExtra("LeadAccountID", id)
        val activity = Robolectric.buildActivity(LeadProfileActivity::class.java, intent).setup().get()
        waitUntil { activity.leadName.text.isNotEmpty() }
        return activity
    }

    /**
     * Reads a lead as StubServer last stored it. first throws NoSuchElementException if the id is
     * absent.
     */
    private fun serverLead(id: String) = JsonParser.parseString(File(data.toFile(), "1001/leads.json").readText())
        .asJsonArray.map { it.asJsonObject }.first { it.get("accountID").asString == id }

    @Test
    fun showsTheStoredLeadAndHidesWhatIsEmpty() {
        val ann = open("A100")
        assertEquals("Ann Lee (she/her)", ann.leadName.text.toString())
        // Place joins city and state with a comma and a space, and the cell number gets a "Cell: "
        // prefix.
        assertEquals(listOf("Buyer", "Acme Corp", "Austin, Texas", "Cell: 512-555-0100", "Met at booth"),
            listOf(ann.leadDesignation, ann.leadWork, ann.leadPlace, ann.leadCellPhone, ann.leadNotesDetail).map { it.text.toString() })
        assertEquals(4f, ann.leadRating.rating)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), listOf(ann.leadLinkedin, ann.leadProfilePic, ann.leadActions).map { it.visibility })
        // A100 has two banner entries. Its five menu icons match the five-entry leadProfileMenu
        // that the sync test reads from the config.
        assertEquals(2, ann.leadBannerLinearLayout.childCount)
        assertEquals(5, ann.tertiaryMenuIconLayout.childCount)
        val questions = (0 until ann.llQuestions.childCount).map { (ann.llQuestions.getChildAt(it) as TextView).text.toString() }
        // Questions and answers are plain TextView rows, and the chosen answer row starts with a
        // bullet (U+2022).
        assertTrue(questions.containsAll(listOf("Which products interest you?", "\u2022 Badges", "Q3")))
        assertEquals(View.VISIBLE, ann.findViewById<View>(R.id.banner).visibility)

        val bo = open("A200")
        // A200 has no rating, photo, notes, answers or actions. Those views are GONE rather than
        // left empty, and the banner has one child.
        assertEquals(0f, bo.leadRating.rating)
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.GONE),
            listOf(bo.leadProfilePic, bo.leadNotesDetail, bo.llQuestions, bo.leadActions).map { it.visibility })
        assertEquals(1, bo.leadBannerLinearLayout.childCount)
    }

    @Test
    fun ratingReachesTheServerAndARefusedOneRollsBack() {
        val activity = open("A100")
        activity.leadRating.rating = 2f
        waitUntil { LeadStore(context).find("A100")!!.stars == "2" }
        // This is read once, right after the local store shows "2". The test therefore expects the
        // server copy to be updated no later than the local one.
        assertEquals("2", serverLead("A100").get("stars").asString)

        // With leads.json emptied, StubServer's merge finds no A100 and answers false, so the next
        // rating is refused.
        File(data.toFile(), "1001/leads.json").writeText("[]")
        val now = SystemClock.uptimeMillis()
        // The touch-down is sent before the new rating, as it would be for a user tap.
        activity.leadRating.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        activity.leadRating.rating = 5f
        // The refused 5 rolls back to the last accepted 2, not to an earlier value.
        waitUntil { activity.leadRating.rating == 2f }
    }

    @Test
    fun savedNotesReachTheServerAndShowWhileEmptyNotesAreNotSent() {
        val activity = open("A100")
        fun saveNotes(text: String): EditText {
            // NotesEditEvent opens the notes dialog. This helper fills the dialog, presses save
            // and returns the field so its error can be checked.
            EventBus.getDefault().post(NotesEditEvent())
            val dialog = ShadowDialog.getLatestDialog()
            val notes = dialog.findViewById<EditText>(R.id.dialog_notes_edit_text)
            notes.setText(text)
            dialog.findViewById<View>(R.id.dialog_notes_save).performClick()
            return notes
        }
        saveNotes("Call on Monday")
        waitUntil { activity.leadNotesDetail.text.toString() == "Call on Monday" }
        assertEquals("Call on Monday", serverLead("A100").get("notes").asString)
        // Saving empty notes sets an error on the field and leaves the progress bar INVISIBLE. The
        // server keeps the earlier notes.
        assertNotNull(saveNotes("").error)
        assertEquals(View.INVISIBLE, activity.progressbar.visibility)
        assertEquals("Call on Monday", serverLead("A100").get("notes").asString)
    }

    @Test
    fun menuOpensTheQuestionsAndTheirResultReloadsTheProfile() {
        val activity = open("A100")
        // The first menu icon starts LeadQuestionsActivity for a result.
        activity.tertiaryMenuIconLayout.getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(LeadQuestionsActivity::class.java.name, started.component!!.className)
        val store = LeadStore(context)
        // The stored lead is changed directly, so a reload shows up as the new position.
        store.save(store.find("A100")!!.apply { pos = "Director" })
        val questions = Robolectric.buildActivity(LeadQuestionsActivity::class.java, started).setup().get()
        questions.onBackPressed()
        // The questions screen's own result, produced by pressing back, is handed to the profile
        // as the answer to its request. The profile should then reload from the store.
        shadowOf(activity).receiveResult(started, shadowOf(questions).resultCode, shadowOf(questions).resultIntent)
        waitUntil { activity.leadDesignation.text.toString() == "Director" }
    }

    @Test
    fun eachRatingErrorShowsOneAlertAcrossReloads() {
        val activity = open("A100")
        // An extra path segment on the server URL makes the rating requests fail.
        Settings(context).serverUrl = server.baseUrl() + "/missing"
        activity.leadRating.rating = 2f
        // Expects exactly one alert for the single failure.
        waitUntil { ShadowDialog.getShownDialogs().size == 1 }

        // The reload puts back the stored 4 stars, which is sent again and fails again.
        val store = LeadStore(context)
        store.save(store.find("A100")!!.apply { pos = "Director" })
        EventBus.getDefault().post(OpenLeadEditEvent())
        val edit = shadowOf(activity).nextStartedActivityForResult.intent
        // Answering the edit request with RESULT_OK and the lead id makes the profile reload.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, Intent().putExtra("LeadAccountID", "A100"))
        waitUntil { activity.leadDesignation.text.toString() == "Director" && ShadowDialog.getShownDialogs().size > 1 }
        // Exactly two alerts are expected: the earlier error is not shown again after the reload.
        assertEquals(2, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun engagementOpensTheFingerprintPageOrTheNetworkAlert() {
        // With no LeadAccountID extra, the connectivity event shows the engagement error alert
        // instead of a page.
        Robolectric.buildActivity(LeadProfileActivity::class.java).setup()
        EventBus.getDefault().post(ConnectivityCheckEvent())
        val early = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.lead_engagement_error_string), early.findViewById<TextView>(android.R.id.message).text.toString())

        val activity = open("A100")
        EventBus.getDefault().post(ConnectivityCheckEvent())
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebviewActivityWithSearch::class.java.name, page.component!!.className)
        // Base64 of 1, the exhibitorId E55 from the signed-in lead JSON, account U900 and event
        // 1001, joined with "|". Base64.DEFAULT ends the text with a newline.
        val fingerprint = Base64.encodeToString("1|E55|U900|1001".toByteArray(), Base64.DEFAULT)
        assertEquals("https://www.leads.example/app/leadRetrieval/endpoints/Engagement.asp?lfp=$fingerprint", page.getStringExtra("webviewUrl"))

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the same event shows the error alert instead of starting a page.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        EventBus.getDefault().post(ConnectivityCheckEvent())
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        assertEquals(activity.getString(R.string.lead_engagement_error_string), alert.findViewById<TextView>(android.R.id.message).text.toString())
    }
}
