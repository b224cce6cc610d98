/*
 * A Robolectric smoke test that first checks the application context is an EventScribeApplication.
 * It then builds the lead profile and lead edit screens for account A100 and checks that each has
 * a view-model factory and a bound view after setup. No server is started or synced first.
 */
package com.velnevio.mydefaultpname

import android.content.Intent
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit.LeadEditActivity
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.LeadProfileActivity
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventScribeApplicationTest {
    @Test
    fun appStartsAndBothLeadScreensOpenBoundAndInjected() {
        assertTrue(TestSupport.context is EventScribeApplication)
        val intent = Intent(TestSupport.context, LeadProfileActivity::class.java).putExtra("LeadAccountID", "A100")
        val profile = Robolectric.buildActivity(LeadProfileActivity::class.java, intent).setup().get()
        assertNotNull(profile.viewModelFactory)
        assertNotNull(profile.leadRating)
        // Reuses the same intent, so the LeadAccountID extra carries over and only the target
        // class changes.
        intent.setClass(TestSupport.context, LeadEditActivity::class.java)
        val edit = Robolectric.buildActivity(LeadEditActivity::class.java, intent).setup().get()
        assertNotNull(edit.viewModelFactory)
        assertNotNull(edit.first_name_et)
    }
}
