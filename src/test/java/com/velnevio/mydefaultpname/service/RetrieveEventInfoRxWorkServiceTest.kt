/*
 * Tests the event sync worker and the Analytics service against StubServer, started for each test
 * on its own temp copy of the sample data. A registered EventBus subscriber records each
 * ConfigUpdatedEvent and EventDataDownloadedEvent in posted, so a test can check what a sync
 * announced. tearDown unregisters the subscriber before stopping the server, so later tests do not
 * add to a list they no longer own. Stored data is checked by counting rows per type in the app
 * database.
 */
package com.velnevio.mydefaultpname.service

import android.app.Application
import androidx.work.WorkInfo
import com.velnevio.mydefaultpname.TestSupport
import com.velnevio.mydefaultpname.TestSupport.context
import com.velnevio.mydefaultpname.analytics.tracking.AnalyticsTracker
import com.velnevio.mydefaultpname.conference.Conference
import com.velnevio.mydefaultpname.config.ConfigDao
import com.velnevio.mydefaultpname.database.Database
import com.velnevio.mydefaultpname.database.QueryBuilder
import com.velnevio.mydefaultpname.events.ConfigUpdatedEvent
import com.velnevio.mydefaultpname.events.EventDataDownloadedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.nio.file.Path

@RunWith(RobolectricTestRunner::class)
class RetrieveEventInfoRxWorkServiceTest {
    private lateinit var server: StubServer
    private lateinit var data: Path
    private val posted = mutableListOf<Any>()

    inner class Subscriber {
        @Subscribe fun on(event: ConfigUpdatedEvent) { posted.add(event) }
        @Subscribe fun on(event: EventDataDownloadedEvent) { posted.add(event) }
    }

    private val subscriber = Subscriber()

    @Before
    fun setUp() {
        TestSupport.startServer().let { server = it.first; data = it.second }
        EventBus.getDefault().register(subscriber)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(subscriber)
        server.stop()
    }

    /**
     * Counts the rows of the given type in the app database.
     */
    private fun count(type: String) = Database.get(context).rows(type).size

    @Test
    fun syncStoresWhatTheServerServesAndPostsBothEvents() {
        TestSupport.signIn(server, "1001")
        assertEquals(WorkInfo.State.SUCCEEDED, TestSupport.sync("1001").state)
        val config = ConfigDao(context).findFirst(QueryBuilder().equalTo("appEventID", "1001"))
        assertEquals(5, config.leadProfileMenu!!.size)
        // types the server lacks (posters, tasks...) don't stop the others
        assertEquals(listOf(2, 2, 2, 1, 2, 3, 0), listOf("news", "presentations", "appUsers", "favorites", "leads", "leadQuestions", "posters").map(::count))
        assertTrue(File(context.filesDir, "images/news_1.png").length() > 0)
        // Two posts are expected, each for 1001. A config event gives its appEventID, and any
        // other post is cast to EventDataDownloadedEvent for its conferenceId.
        assertEquals(listOf("1001", "1001"), posted.map { (it as? ConfigUpdatedEvent)?.configInfo?.appEventID ?: (it as EventDataDownloadedEvent).conferenceId })
        // Drains every service start that Robolectric recorded and checks that the sync started
        // Analytics among them.
        val started = generateSequence { shadowOf(context as Application).nextStartedService }.map { it.component!!.className }
        assertTrue(Analytics::class.java.name in started.toList())
    }

    @Test
    fun leadsAreNotFetchedWithoutLeadJson() {
        TestSupport.signIn(server, "1001", leadJson = null)
        TestSupport.sync("1001")
        // Without lead JSON the leads type is skipped, while other types such as news still
        // arrive.
        assertEquals(0, count("leads"))
        assertEquals(2, count("news"))
    }

    @Test
    fun homeScreenIsDownloadedOnlyAboveVersionOne() {
        TestSupport.signIn(server, "1001")
        File(data.toFile(), "1001/homeScreen.json").writeText("""[{"id":1}]""")
        TestSupport.sync("1001")
        // With the sample's homeScreenVersion of 1, the served homeScreen file is not stored.
        // After the version is raised to 2 and the event synced again, its one entry is.
        assertEquals(0, count("homeScreen"))
        val config = File(data.toFile(), "1001/config.json")
        config.writeText(config.readText().replace("\"homeScreenVersion\":1", "\"homeScreenVersion\":2"))
        TestSupport.sync("1001")
        assertEquals(1, count("homeScreen"))
    }

    @Test
    fun withoutItsConfigAnEventsDataIsNotDownloaded() {
        // Event 9999 gets news data but no config.json. The sync still succeeds, yet stores
        // nothing and posts neither event.
        File(data.toFile(), "9999").mkdirs()
        File(data.toFile(), "1001/news.json").copyTo(File(data.toFile(), "9999/news.json"))
        TestSupport.signIn(server, "9999")
        assertEquals(WorkInfo.State.SUCCEEDED, TestSupport.sync("9999").state)
        assertEquals(0, count("news"))
        assertTrue(posted.isEmpty())
    }

    @Test
    fun analyticsSendsTheTrackedViewsAndForgetsThem() {
        TestSupport.signIn(server, "1001")
        // Records one view named Lead for conference 1001, which the Analytics service is expected
        // to upload.
        AnalyticsTracker.create(27, Conference.getConference("1001")).trackView("Lead")
        val intent = Analytics.createIntent(context, "1001")
        // Runs the service's start directly. The test then polls until StubServer has written
        // analytics.json and the local analytics rows are gone.
        Robolectric.buildService(Analytics::class.java, intent).create().startCommand(0, 1)
        val sent = File(data.toFile(), "1001/analytics.json")
        TestSupport.waitUntil { sent.exists() && count("analytics") == 0 }
        assertTrue(sent.readText().contains("\"view\":\"Lead\""))
    }
}
