/*
 * Drives FirstActivity through Robolectric, with a fresh ActivationServerRule for each test; every
 * code the server sees is refused. The tests cover refusal, empty boxes, a stopped server and
 * pasting. They also cover focus moves across the three ExtensionEditText boxes, the clean
 * button's verification dialog, the stored-code re-check and the link to WebActivity. Outcomes are
 * read from the latest MessageDialog and from the default shared preferences.
 */
package com.elvario.ultimateVpn.vpn.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.preference.PreferenceManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elvario.ultimateVpn.vpn.ActivationServerRule
import com.elvario.ultimateVpn.vpn.messageShown
import com.elvario.ultimateVpn.vpn.service.ExtensionEditText
import com.elvario.ultimateVpn.vpn.waitFor
import com.mhvpnpro.freeprofastvpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FirstActivityTest {
    @get:Rule
    val server = ActivationServerRule()

    /**
     * The same default preferences that ActivationState writes the "activated" flag into.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    /**
     * Each call builds and resumes a new activity, so an activation has to be stored before the
     * call to be seen at create.
     */
    private fun start() = Robolectric.buildActivity(FirstActivity::class.java).setup().get()

    private fun FirstActivity.box(id: Int) = findViewById<ExtensionEditText>(id)

    /**
     * The texts of the three boxes, in the order et_1, et_2, et_3.
     */
    private fun FirstActivity.boxes() = listOf(R.id.et_1, R.id.et_2, R.id.et_3).map { box(it).text.toString() }

    @Test
    fun activateWithARefusedCodeClearsTheBoxesAndSaysSo() {
        val activity = start()
        activity.box(R.id.et_1).setText("AAA")
        activity.box(R.id.et_2).setText("BBB")
        activity.box(R.id.et_3).setText("CCC")
        val button = activity.findViewById<Button>(R.id.btnActivate)
        button.performClick()
        // The button is disabled as soon as the request goes out, before any answer comes.
        assertFalse(button.isEnabled)

        waitFor("the refusal") { messageShown() != null }
        assertEquals("Your activation code is not valid", messageShown())
        assertEquals(listOf("", "", ""), activity.boxes())
        // After a refusal the first box holds focus, so the code can be typed in again at once.
        assertTrue(activity.box(R.id.et_1).hasFocus())
        assertTrue(button.isEnabled)
        // The default is true, so the check passes only if false was actually stored.
        assertFalse(prefs.getBoolean("activated", true))
    }

    @Test
    fun activateWithEmptyBoxesOrServerDownSaysSo() {
        val activity = start()
        activity.findViewById<Button>(R.id.btnActivate).performClick()
        // There is no waitFor here: with empty boxes the refusal is already showing when the click
        // returns.
        assertEquals("Your activation code is not valid", messageShown())

        // With the server stopped the request fails, which gives a different message than a
        // refusal.
        server.server.stop(0)
        activity.box(R.id.et_1).setText("AAA")
        activity.findViewById<Button>(R.id.btnActivate).performClick()
        // The wait is for this exact text, because the earlier refusal dialog may still be the
        // latest one showing.
        waitFor("the failure") { messageShown() == "Please Try Again!" }
    }

    @Test
    fun pasteIntoAnyBoxSplitsTheCodeOverTheThree() {
        val activity = start()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("code", "123-ABC-456"))
        // Pasting "123-ABC-456" into the middle box fills all three boxes, so the split does not
        // depend on which box gets the paste.
        activity.box(R.id.et_2).onTextContextMenuItem(android.R.id.paste)
        assertEquals(listOf("123", "ABC", "456"), activity.boxes())
    }

    @Test
    fun boxesMoveFocusOnTypingDeleteAndDone() {
        val activity = start()
        val (et1, et2, et3) = listOf(R.id.et_1, R.id.et_2, R.id.et_3).map { activity.box(it) }
        et1.requestFocus()
        // Three characters in et_1 are enough to move focus on to et_2.
        et1.setText("AAA")
        assertTrue(et2.hasFocus())
        // DEL in the empty et_2 clears et_1 and moves focus back to it.
        et2.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals("", et1.text.toString())
        assertTrue(et1.hasFocus())

        // Done moves focus to the next box; on the last box it tries to activate, and the empty
        // boxes give the refusal at once.
        et1.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(et2.hasFocus())
        et2.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(et3.hasFocus())
        et3.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Your activation code is not valid", messageShown())
    }

    @Test
    fun cleanButtonWithoutActivationAsksForTheCode() {
        val activity = start()
        activity.findViewById<View>(R.id.cleanButton).performClick()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Verification", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The dialog button's dismiss goes through a handler message, so isShowing turns false
        // only after the looper runs.
        shadowOf(activity.mainLooper).idle()
        assertFalse(dialog.isShowing)

        activity.findViewById<View>(R.id.cleanButton).performClick()
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The code field is the first child of the dialog's custom view area.
        val input = (dialog.findViewById<ViewGroup>(androidx.appcompat.R.id.custom)!!).getChildAt(0) as EditText
        input.setText("AAA-BBB-CCC")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A typed code is sent to the server, so the refusal shows only after the looper has been
        // pumped.
        waitFor("the refusal") { messageShown() == "Your activation code is not valid" }
    }

    @Test
    fun storedCodeIsVerifiedOnCreateAndADayLater() {
        // commit() writes synchronously, so the stored code and flag are in place before the
        // activity reads them at create.
        fun storeActivation() = prefs.edit().putString("activationCode", "AAA-BBB-CCC").putBoolean("activated", true).commit()
        // A refused check leaves activated false and the stored code cleared; the defaults true
        // and null make the check fail when nothing was written.
        fun refused() = !prefs.getBoolean("activated", true) && prefs.getString("activationCode", null) == ""

        storeActivation()
        val activity = start()
        waitFor("the verification") { refused() }

        storeActivation()
        // Storing the activation again and moving the clock on by a day shows that the check also
        // runs on a delayed schedule, not only at create.
        shadowOf(activity.mainLooper).idleFor(Duration.ofDays(1))
        waitFor("the next day's verification") { refused() }
    }

    @Test
    fun activationCodeLinkOpensTheWebPage() {
        val activity = start()
        activity.findViewById<View>(R.id.txtActivationCode).performClick()
        // Robolectric records the started intent instead of starting the activity, so WebActivity
        // is built here from that intent.
        val intent = shadowOf(activity).nextStartedActivity
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // The WebView was set as the whole content view, so it is the first child of the content
        // frame.
        val webView = web.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertEquals(web.getString(R.string.activation_code_url), shadowOf(webView).lastLoadedUrl)
    }
}
