/*
 * waitFor pumps the main looper so that answers posted to it get delivered. messageShown reads the
 * text of the latest MessageDialog. ActivationServerRule gives each test its own activation server
 * and base URL.
 */
package com.elvario.ultimateVpn.vpn

import android.os.Looper
import android.widget.TextView
import com.sun.net.httpserver.HttpServer
import core.ui.alert.MessageDialog
import licence.ActivationServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the main looper until [condition] holds; Volley answers from its own threads. */
fun waitFor(what: String, condition: () -> Boolean) {
    // After 15 seconds, check throws an IllegalStateException that names what was awaited.
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // idle() runs only what is already queued; the short sleep lets other threads post more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** The text of the MessageDialog shown last, or null. */
fun messageShown(): CharSequence? {
    val dialog = ShadowDialog.getLatestDialog() as? MessageDialog ?: return null
    // A dismissed dialog counts as none, so a test can wait until a new one is showing.
    return if (dialog.isShowing) dialog.findViewById<TextView>(android.R.id.message)?.text else null
}

/** The stubs/ activation server on 127.0.0.1, with service.base.url pointing at it. */
class ActivationServerRule : ExternalResource() {
    lateinit var server: HttpServer

    override fun before() {
        server = ActivationServer.start(0)
        System.setProperty("service.base.url", ActivationServer.baseUrl(server))
    }

    override fun after() {
        server.stop(0)
        // The property belongs to the whole JVM, so clearing it keeps one test's port out of the
        // next.
        System.clearProperty("service.base.url")
    }
}
