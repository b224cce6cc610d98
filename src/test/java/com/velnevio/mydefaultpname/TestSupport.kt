/*
 * Helpers shared by the Robolectric tests. startServer copies the stubs/data folder into a new
 * temp directory and starts StubServer on it. signIn writes the server URL, the event and the
 * account into Settings. sync then runs RetrieveEventInfoRxWorkService once through a test
 * WorkManager and waits for it to finish. SyncedEventTest calls the three in that order before
 * each test and stops the server afterwards.
 */
package com.velnevio.mydefaultpname

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.velnevio.mydefaultpname.conference.Account
import com.velnevio.mydefaultpname.service.RetrieveEventInfoRxWorkService
import com.velnevio.mydefaultpname.settings.Settings
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/** Starts the server stand-in on a temporary copy of the sample data, signs in and syncs. */
object TestSupport {
    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun startServer(): Pair<StubServer, Path> {
        val data = Files.createTempDirectory("stubdata")
        // Tests overwrite files such as config.json and leads.json in the copy, so the sample
        // folder is never changed. The source path is relative to the working directory.
        File("stubs/data").copyRecursively(data.toFile())
        // Port 0 lets the OS pick a free port. baseUrl() reports the port that was chosen.
        return StubServer.start(data, 0) to data
    }

    /**
     * Passing null for leadJson signs in an account with no lead JSON. The default carries
     * exhibitorId E55.
     */
    fun signIn(server: StubServer, event: String, leadJson: String? = """{"exhibitorId":"E55"}""") {
        val settings = Settings(context)
        settings.serverUrl = server.baseUrl()
        settings.conferenceId = event
        settings.account = Account("U900", leadJson)
    }

    fun sync(event: String): WorkInfo {
        // This runs on every call, so a test may sync more than once, as the config-editing tests
        // do.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val request = OneTimeWorkRequestBuilder<RetrieveEventInfoRxWorkService>()
            .setInputData(workDataOf("conferenceIdExtra" to event)).build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueue(request).result.get()
        // The enqueue result only confirms that the work was queued. The loop then idles the main
        // looper until the work reaches a finished state: SUCCEEDED, FAILED or CANCELLED.
        waitUntil { workManager.getWorkInfoById(request.id).get()!!.state.isFinished }
        return workManager.getWorkInfoById(request.id).get()!!
    }

    /** Runs the main looper until [done] holds, for at most 20 s. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            // Idling first runs the main-thread tasks posted by the code under test before each
            // check.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The deadline is checked after done(), so a condition that becomes true on the last
            // pass still returns. Past the deadline, check throws IllegalStateException with
            // "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}

/** A test on event 1001, signed in and synced from the server stand-in. */
abstract class SyncedEventTest {
    lateinit var server: StubServer
    lateinit var data: Path

    @Before
    fun startSyncedServer() {
        TestSupport.startServer().let { server = it.first; data = it.second }
        TestSupport.signIn(server, "1001")
        TestSupport.sync("1001")
    }

    @After
    fun stopServer() = server.stop()
}
