/*
 * Runs as a JUnit test so that Robolectric builds the app's environment. start() brings up the
 * activation server and finds the launcher activity through the package's launch intent. It drives
 * that activity through setup() and dumps the visible view tree. An optional code property is
 * split on dashes over the three boxes.
 */
package com.elvario.ultimateVpn.vpn

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.mhvpnpro.freeprofastvpn.R
import licence.ActivationServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start where Robolectric is its host (the README's start command; not one of the tests).
 * Robolectric creates the manifest's application, BackendVolley; this starts the manifest's
 * launcher activity as Android does, with the stubs/ activation server on 127.0.0.1 behind
 * service.base.url, and prints the screen. With -Dcode=AAA-BBB-CCC it types the code and presses
 * Activate, then prints the answer.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        // Port 0 lets the system choose a free port, and baseUrl reads the chosen port back.
        val server = ActivationServer.start(0)
        // Set before the launcher is built, so any request the activity makes already goes to this
        // server.
        System.setProperty("service.base.url", ActivationServer.baseUrl(server))
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The class comes from the intent's component, so the manifest decides which activity
        // runs; asSubclass throws if that class is not an Activity.
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() runs create, start, postCreate, resume and visible, as a device does before the
        // screen is shown.
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        println("application ${app.javaClass.name}, activation server at ${ActivationServer.baseUrl(server)}")
        println("${activity.javaClass.name} \"${activity.title}\"")
        printViews(activity.findViewById(android.R.id.content), "  ")

        System.getProperty("code")?.let { code ->
            val parts = code.split("-")
            // Missing parts become empty boxes and extra parts are dropped; for example, "AAA-BBB"
            // fills et_1 and et_2 and clears et_3.
            listOf(R.id.et_1, R.id.et_2, R.id.et_3).forEachIndexed { i, id ->
                activity.findViewById<EditText>(id).setText(parts.getOrElse(i) { "" })
            }
            activity.findViewById<View>(R.id.btnActivate).performClick()
            // The answer comes back over HTTP, so the main looper has to run until a MessageDialog
            // is showing.
            waitFor("the answer") { messageShown() != null }
            println("dialog: ${messageShown()}")
        }
        server.stop(0)
    }

    private fun printViews(view: View, indent: String) {
        // A hidden or gone view is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        // Views with no id (View.NO_ID is -1) print no name, so only positive ids are looked up.
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.let { " \"${it.text}\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id$text")
        // Each level of nesting adds two spaces to the indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), "$indent  ")
    }
}
