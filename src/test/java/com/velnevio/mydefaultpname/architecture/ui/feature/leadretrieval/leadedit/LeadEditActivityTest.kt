/*
 * Robolectric tests of LeadEditActivity on the synced event 1001, using leads A100 and A200 from
 * the sample data. Each test opens the form through open(), then edits fields, spinners or the
 * photo. It then checks the Save button's visibility, the activity result, the LeadStore row and
 * the leads.json that StubServer rewrites. Server writes are checked by polling that file with
 * waitUntil, not by reading it once.
 */
package com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.google.gson.JsonParser
import com.velnevio.NABCAMeetings.R
import com.velnevio.mydefaultpname.SyncedEventTest
import com.velnevio.mydefaultpname.TestSupport
import com.velnevio.mydefaultpname.TestSupport.context
import com.velnevio.mydefaultpname.TestSupport.waitUntil
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.LeadProfileActivity
import com.velnevio.mydefaultpname.leads.LeadStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LeadEditActivityTest : SyncedEventTest() {
    private fun open(id: String): LeadEditActivity {
        val intent = Intent(context, LeadEditActivity::class.java).putExtra("LeadAccountID", id)
        val activity = Robolectric.buildActivity(LeadEditActivity::class.java, intent).setup().get()
        // The tests treat a non-null state spinner adapter as the sign that the form is ready to
        // read.
        waitUntil { activity.stateSpinner.adapter != null }
        return activity
    }

    private fun saveButton(activity: LeadEditActivity) = activity.findViewById<View>(R.id.btnSave)

    @Test
    fun formShowsTheStoredLeadWithoutSave() {
        val activity = open("A100")
        assertEquals(listOf("Ann", "Lee", "Buyer", "Acme Corp", "Austin", "Texas", "ann@acme.example"),
            listOf(activity.first_name_et, activity.last_name_et, activity.position_et, activity.organization_et,
                activity.city_et, activity.state_et, activity.email_et).map { it.text.toString() })
        assertEquals(listOf("she/her", "United States", "Texas"),
            listOf(activity.pronounsSpinner, activity.countrySpinner, activity.stateSpinner).map { it.selectedItem })
        // Save must stay hidden while the form only shows stored data, so filling it from storage
        // does not count as a change.
        assertEquals(View.GONE, saveButton(activity).visibility)
    }

    @Test
    fun aChangeShowsSaveWhichStoresSendsAndReturnsTheLead() {
        val activity = open("A100")
        activity.first_name_et.setText("Anna")
        assertEquals(View.VISIBLE, saveButton(activity).visibility)
        saveButton(activity).performClick()
        // Saving finishes the activity. Finishing is awaited by polling rather than asserted right
        // after the click.
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // LeadProfileActivityTest feeds a result of this same shape back to the profile to make it
        // reload.
        assertEquals("A100", shadowOf(activity).resultIntent.getStringExtra("LeadAccountID"))
        // fulln is expected to be the new first name, a space, then the unchanged stored last
        // name.
        assertEquals("Anna Lee", LeadStore(context).find("A100")!!.fulln)
        waitUntil { File(data.toFile(), "1001/leads.json").readText().contains("Anna Lee") }
    }

    @Test
    fun anUnknownLeadShowsTheAlert() {
        // Z999 is not among the sample leads. The test passes as soon as any dialog is showing.
        val intent = Intent(context, LeadEditActivity::class.java).putExtra("LeadAccountID", "Z999")
        Robolectric.buildActivity(LeadEditActivity::class.java, intent).setup()
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    @Test
    fun aCountryLoadsItsStatesAndATapOnStatesReloadsThoseOfTheCountryShown() {
        val activity = open("A100")
        // Selecting Canada should copy the country into country_et, clear state_et and load that
        // country's states. Item 1, the first entry after position 0, shows that the list has
        // switched.
        activity.countrySpinner.setSelection(activity.countryList.indexOf("Canada"))
        waitUntil { activity.stateSpinner.adapter.getItem(1) == "Alberta" }
        assertEquals("Canada", activity.country_et.text.toString())
        assertEquals("", activity.state_et.text.toString())
        // A country change counts as an edit, so Save appears.
        assertEquals(View.VISIBLE, saveButton(activity).visibility)

        // country_et is set directly without touching the country spinner. The touch-down on the
        // state spinner that follows is what should reload the states for the country now in that
        // text field.
        activity.country_et.setText("United States")
        val now = SystemClock.uptimeMillis()
        activity.stateSpinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        waitUntil { activity.stateSpinner.adapter.getItem(1) == "Alabama" }
        // Back on the lead's stored country, state_et shows the stored state again, although the
        // Canada selection had cleared it.
        assertEquals("Texas", activity.state_et.text.toString())
    }

    @Test
    fun deletingThePhotoShowsSaveAndSavesTheDeleteFlag() {
        val activity = open("A100")
        // Tapping the photo opens a choice dialog. Item 0 leads to deleting the photo, and item 1
        // to the cropper used in the next test.
        activity.attendeePhotoIV.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(View.VISIBLE, saveButton(activity).visibility)
        saveButton(activity).performClick()
        waitUntil { activity.isFinishing }
        val lead = LeadStore(context).find("A100")!!
        // A deleted photo is stored as photoDeleteFlag "1" with photoURL set to null.
        assertEquals("1", lead.photoDeleteFlag)
        assertNull(lead.photoURL)
        waitUntil {
            // first picks the A100 object and throws NoSuchElementException if it is absent, which
            // waitUntil does not catch.
            JsonParser.parseString(File(data.toFile(), "1001/leads.json").readText()).asJsonArray
                .first { it.asJsonObject.get("accountID").asString == "A100" }.asJsonObject.get("photoDeleteFlag").asString == "1"
        }
    }

    @Test
    fun aNewPhotoComesFromTheCropperAndIsSaved() {
        val activity = open("A100")
        activity.attendeePhotoIV.performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        // The cropper is started for a result. The test answers that request itself instead of
        // running CropImageActivity.
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        val photo = Uri.fromFile(File(context.filesDir, "images/lead_a100.png"))
        // The original and the cropped URI both point at the same file. The rest is zeroed points,
        // empty rectangles, rotation 0 and sample size 1.
        val result = CropImage.ActivityResult(photo, photo, null, FloatArray(8), Rect(), 0, Rect(), 1)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result))
        assertEquals(View.VISIBLE, saveButton(activity).visibility)
        saveButton(activity).performClick()
        waitUntil { activity.isFinishing }
        // The stored photoURL is the string form of the cropped URI.
        assertEquals(photo.toString(), LeadStore(context).find("A100")!!.photoURL)
    }

    @Test
    fun aConfigWithoutNavColoursStillShowsTheFormAndTheProfile() {
        val config = File(data.toFile(), "1001/config.json")
        // Blanks both nav colours in the served config and syncs again, so the screens open with
        // the edited config. The replace only matches this exact JSON text, including key order
        // and spacing.
        config.writeText(config.readText().replace("\"navFgColor\":\"#FFFFFF\",\"navBgColor\":\"#1565C0\"", "\"navFgColor\":\"\",\"navBgColor\":\"\""))
        TestSupport.sync("1001")
        assertEquals("Ann", open("A100").first_name_et.text.toString())
        val profile = Intent(context, LeadProfileActivity::class.java).putExtra("LeadAccountID", "A100")
        val activity = Robolectric.buildActivity(LeadProfileActivity::class.java, profile).setup().get()
        // Passing means blank colours neither break the edit form nor stop the profile from
        // showing the name with pronouns.
        waitUntil { activity.leadName.text.toString() == "Ann Lee (she/her)" }
    }

    @Test
    fun aPronounOutsideTheListIsShownThroughSlotFive() {
        val activity = open("A200")
        // A200's pronoun is outside the spinner's usual entries. It is expected at position 5, in
        // pronouns_et, and added to pronounsList.
        assertEquals(5, activity.pronounsSpinner.selectedItemPosition)
        assertEquals("xe/xem", activity.pronounsSpinner.selectedItem)
        assertEquals("xe/xem", activity.pronouns_et.text.toString())
        assertTrue(activity.pronounsList.contains("xe/xem"))
    }
}
