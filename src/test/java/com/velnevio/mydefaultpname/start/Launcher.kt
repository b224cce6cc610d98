/*
 * A runner for manual use. main stores the optional event and lead ids as system properties, runs
 * run() through JUnitCore and exits 0 only if it passed. run() starts StubServer on a copy of the
 * sample data, signs in, syncs and prints the stored row count per type. It then opens the lead
 * profile and lead edit screens and prints the text, rating or spinner choice of each visible
 * view.
 */
package com.velnevio.mydefaultpname.start

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import com.velnevio.mydefaultpname.TestSupport
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadedit.LeadEditActivity
import com.velnevio.mydefaultpname.architecture.ui.feature.leadretrieval.leadprofile.LeadProfileActivity
import com.velnevio.mydefaultpname.database.Database
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlin.system.exitProcess

/** The start command: runs the app under Robolectric against the server stand-in and the sample data. */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    /**
     * Both ids are read when JUnit creates the instance, so main must set the properties before
     * runClasses. They default to 1001 and A100.
     */
    private val event = System.getProperty("launcher.event", "1001")
    private val lead = System.getProperty("launcher.lead", "A100")

    @Test
    fun run() {
        val (server, _) = TestSupport.startServer()
        println("Server stand-in at ${server.baseUrl()}")
        TestSupport.signIn(server, event)
        println("Sync of event $event: ${TestSupport.sync(event).state}")
        Database.get(TestSupport.context).readableDatabase
            .rawQuery("SELECT type, COUNT(*) FROM rows GROUP BY type", null).use {
                while (it.moveToNext()) println("  stored ${it.getInt(1)} ${it.getString(0)}")
            }
        val intent = Intent(TestSupport.context, LeadProfileActivity::class.java).putExtra("LeadAccountID", lead)
        val profile = Robolectric.buildActivity(LeadProfileActivity::class.java, intent).setup().get()
        // Prints only after the progress bar has left VISIBLE, once loading has ended.
        TestSupport.waitUntil { profile.progressbar.visibility != View.VISIBLE }
        println("Lead profile of $lead:")
        show(profile.window.decorView)
        intent.setClass(TestSupport.context, LeadEditActivity::class.java)
        val edit = Robolectric.buildActivity(LeadEditActivity::class.java, intent).setup().get()
        TestSupport.waitUntil { edit.loading.visibility != View.VISIBLE }
        println("Lead edit form of $lead:")
        show(edit.window.decorView)
        // Reached only if nothing above threw; after a failure, main's exitProcess ends the JVM
        // with the server still running.
        server.stop()
    }

    private fun show(view: View) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        // Views without an id, where id is 0 or below, are named by class, since
        // getResourceEntryName throws for them.
        val name = if (view.id > 0) view.resources.getResourceEntryName(view.id) else view.javaClass.simpleName
        // Spinner is matched before ViewGroup because a Spinner is also a ViewGroup, so its
        // selection is printed and its children are not walked. TextView covers subclasses such as
        // EditText and Button.
        when (view) {
            is TextView -> if (view.text.isNotEmpty()) println("  $name: ${view.text}")
            is RatingBar -> println("  $name: ${view.rating} stars")
            is Spinner -> println("  $name: ${view.selectedItem}")
            is ViewGroup -> (0 until view.childCount).forEach { show(view.getChildAt(it)) }
        }
    }

    companion object {
        /** Arguments: the conference id and the lead's account id. */
        @JvmStatic
        fun main(args: Array<String>) {
            args.getOrNull(0)?.let { System.setProperty("launcher.event", it) }
            args.getOrNull(1)?.let { System.setProperty("launcher.lead", it) }
            val result = JUnitCore.runClasses(Launcher::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
