/*
 * Runs the activation screen, which gates entry to MainActivity behind a code that a remote
 * endpoint must confirm. A code of the form 123-ABC-456 is typed into three three-character
 * fields, pasted, or entered in a dialog, then posted as transactionID to /getActivationCode.php
 * through DelegatingService. The isActive flag in the JSON reply sets the shared active field. It
 * also updates the activated flag and the saved code in the default SharedPreferences, which later
 * checks read back. onCreate must run setContentView before any listener looks up views, and it
 * re-verifies the stored code at once and again after one day.
 */
package com.elvario.ultimateVpn.vpn.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import core.layout.ids.ActivateViewIds

import com.elvario.ultimateVpn.vpn.service.ActionListener
import com.elvario.ultimateVpn.vpn.service.DelegatingService
import com.elvario.ultimateVpn.vpn.service.ExtensionEditText
import com.elvario.ultimateVpn.vpn.service.ServiceVolley
import com.mhvpnpro.freeprofastvpn.R

import org.json.JSONObject

class ActivateActivity : AppCompatActivity() {
    /**
     * Activation result shared by both request callbacks and returned by both submit methods, so
     * each caller gets whatever value it holds when the call returns.
     */
    var active = false
    val codesAvailable = false
    /**
     * The dialog currently on screen, kept so that a new dialog or onStop can dismiss it first.
     */
    private var activationDialog: AlertDialog? = null
    /**
     * Set in onCreate and null before it, so pasting reads the clipboard through safe calls.
     */
    private var clipboardManager: ClipboardManager? = null

    /**
     * Reverifies the saved code. It opens MainActivity only when the stored activated flag and the
     * returned active value are both true; otherwise it asks for a code in a dialog.
     */
    private val cleanClickListener = View.OnClickListener {
        val isActivationCode = readSavedActivationCode(this@ActivateActivity)
        Log.d("BRX", "isActivationCode: ${isActivationCode.isNotEmpty()}")
        val isActiveCodes = verifyActivationCodeRemotely(isActivationCode)

        if (readActivatedFlag(this@ActivateActivity) && isActiveCodes) {
            val intent = Intent(this@ActivateActivity, MainActivity::class.java)
            startActivity(intent)
        } else {
            buildActivationDialog(this@ActivateActivity)
        }
    }

    private fun buildActivationDialog(context: Context) {
        // Dismisses any earlier dialog so that repeated clicks never stack several dialogs.
        activationDialog?.dismiss()
        activationDialog = null
        val input = EditText(context)
        input.hint = "123-ABC-456"
        // Eleven characters fit exactly one full code such as 123-ABC-456, which is three groups
        // of three plus two dashes.
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))
        val builder = AlertDialog.Builder(this)
        builder.setMessage("ENTER ACTIVATION CODE")
        builder.setTitle("Verification")
        builder.setView(input)
        builder.setPositiveButton(
            "Activate"
        ) { di, _ ->
            val pbLayout = findViewById<View>(ActivateViewIds.llProgressBar)
            // Shows the progress overlay before submitting; only the invalid-code branch of the
            // callback hides it again.
            pbLayout.visibility = View.VISIBLE

            val code = input.text.toString()
            submitActivationCodeWithFeedback(code)

            Log.d("BRX", "isActiveCodes: $codesAvailable")
            di.dismiss()
        }
        builder.setNegativeButton("Cancel", DismissClickListener)

        activationDialog = builder.show()
    }

    /**
     * Validates a code remotely and gives visible feedback: a toast, a delayed move to
     * MainActivity on success, or cleared fields and a re-enabled button on failure.
     */
    private fun submitActivationCodeWithFeedback(code: String?): Boolean {
        val volley = ServiceVolley()
        val service = DelegatingService(volley)

        if (code == null) return active
        // Skips the request for empty input. Three empty fields joined by the button handler give
        // "--", so nothing is sent and the current active value is returned.
        if (code.isEmpty() || code == "-" || code == "--") return active

        val params = JSONObject()
        params.put("transactionID", code)

        service.request(
            "/getActivationCode.php",
            params,
        ) { response ->
            try {
                if(response == null)  {
                    return@request
                }
                // A reply equal to the text null carries no isActive field, so the callback
                // returns before parsing and leaves all state and preferences unchanged.
                if(response.equals("null")) {
                    return@request
                }
                val responseString = response.toString()
                val jsonObject = JSONObject(responseString)
                val message: String
                Log.d("jsonObject: ", "" + jsonObject)
                // getBoolean throws if isActive is missing or not a boolean; the catch below then
                // only prints the stack trace, so no toast is shown and nothing is stored.
                active = jsonObject.getBoolean("isActive")
                Log.v("BRX", "onResponse: $active")
                if (active) {
                    storeActivated(this@ActivateActivity)
                    val intent =
                        Intent(this@ActivateActivity, MainActivity::class.java)

                    // Waits 3000 ms, ticking every 1000 ms with no action, so the success toast is
                    // visible before MainActivity starts and finish removes this screen from the
                    // back stack.
                    val timer = object : CountDownTimer(3000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {}

                        override fun onFinish() {
                            startActivity(intent)
                            finish()
                        }
                    }
                    timer.start()
                    // Stores the exact code that succeeded, so readSavedActivationCode returns it
                    // for later silent rechecks.
                    storeActivationCode(this@ActivateActivity, code)
                    message = "Success! Your validation code is valid."
                } else {
                    val et1 = findViewById<ExtensionEditText>(ActivateViewIds.et_1)
                    val et2 = findViewById<ExtensionEditText>(ActivateViewIds.et_2)
                    val et3 = findViewById<ExtensionEditText>(ActivateViewIds.et_3)
                    et1.setText("")
                    et2.setText("")
                    et3.setText("")

                    // Clears all three fields and moves focus back to the first one so the user
                    // can type the code again from the start.
                    focusField(et1)

                    // Keeps the Activate button, disabled by its click handler, greyed out for
                    // 2000 ms before enabling it and restoring its color.
                    val timer = object : CountDownTimer(2000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {}

                        override fun onFinish() {
                            val mButton = findViewById<Button>(ActivateViewIds.btnActivate)
                            mButton.isEnabled = true
                            findViewById<Button>(ActivateViewIds.btnActivate)
                                .setBackgroundColor(Color.parseColor("#070707"))
                        }
                    }
                    timer.start()

                    val pbLayout = findViewById<View>(ActivateViewIds.llProgressBar)
                    pbLayout.visibility = View.GONE

                    // A rejected code clears both the flag and the saved code, so later rechecks
                    // find an empty code and send no request.
                    storeDeactivated(this@ActivateActivity)
                    storeActivationCode(this@ActivateActivity, "")
                    message = "Your activation code is not valid"
                }

                val toast = buildLargeToast(message)
                toast.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return active
    }

    /**
     * Silent counterpart of the submit method: it sends the same request and writes the same
     * preferences, but shows no UI and starts no navigation.
     */
    private fun verifyActivationCodeRemotely(code: String?): Boolean {
        if (code == null) return active
        // Covers the empty default that readSavedActivationCode returns when no code was ever
        // stored, so a first launch sends no request.
        if (code.isEmpty() || code == "-" || code == "--") return active

        val volley = ServiceVolley()
        val service = DelegatingService(volley)

        val params = JSONObject()
        params.put("transactionID", code)

        service.request(
            "/getActivationCode.php",
            params,
        ) { response ->
            try {
                if(response == null)  {
                    return@request
                }
                if(response.equals("null")) {
                    return@request
                }
                val responseString = response.toString()
                val jsonObject = JSONObject(responseString)
                Log.d("jsonObject: ", "" + jsonObject)
                active = jsonObject.getBoolean("isActive")
                Log.v("BRX", "onResponse: $active")
                if (active) {
                    storeActivated(this@ActivateActivity)
                    storeActivationCode(this@ActivateActivity, code)
                } else {
                    storeDeactivated(this@ActivateActivity)
                    storeActivationCode(this@ActivateActivity, "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return active
    }

    /**
     * Returns an empty string when the activationCode key is absent, because that empty string is
     * the default passed to getString.
     */
    private fun readSavedActivationCode(context: Context): String {
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPreferences.getString("activationCode", "").toString()
    }

    /**
     * Defaults to false, so a device that has never activated is treated as inactive.
     */
    private fun readActivatedFlag(context: Context): Boolean {
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPreferences.getBoolean("activated", false)
    }

    /**
     * Builds a long toast and enlarges its text to 20 by assuming the toast view is a LinearLayout
     * whose first child is the message TextView.
     */
    private fun buildLargeToast(sequence: CharSequence?): Toast {
        val toast = Toast.makeText(applicationContext, sequence, Toast.LENGTH_LONG)
        val toastView = toast.view as LinearLayout
        val tv = toastView.getChildAt(0) as TextView
        tv.textSize = 20f
        return toast
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_activate)

        // The clipboard service is fetched once here and read later by pasteCodeFromClipboard.
        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val appCompatButton = findViewById<AppCompatButton>(ActivateViewIds.cleanButton)
        appCompatButton.setOnClickListener(cleanClickListener)

        setupInputFields()

        // Schedules one more silent recheck a full day later on the main thread's Handler; it runs
        // only if the process is still alive by then.
        Handler().postDelayed({
            val isActivationCode = readSavedActivationCode(this@ActivateActivity)
            Log.d("BRX", "isActivationCode: ${isActivationCode.isNotEmpty()}")
            verifyActivationCodeRemotely(isActivationCode)
        }, DateUtils.DAY_IN_MILLIS)

        val isActivationCode = readSavedActivationCode(this)
        Log.d("BRX", "isActivationCode: ${isActivationCode.isNotEmpty()}")
        // Rechecks the stored code on every creation, refreshing the activated flag that
        // cleanClickListener reads.
        verifyActivationCodeRemotely(isActivationCode)
    }

    private fun storeActivationCode(context: Context, activationCode: String) {
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        sharedPreferences.edit().putString("activationCode", activationCode).apply()
    }

    private fun storeActivated(context: Context) {
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putBoolean("activated", true).apply()
    }

    private fun storeDeactivated(context: Context) {
        val sharedPreferences: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putBoolean("activated", false).apply()
    }

    /**
     * Splits clipboard text into three-character groups at offsets 0, 4 and 8, skipping the
     * dashes. For example, 123-ABC-456 fills the fields with 123, ABC and 456; a five-character
     * clip fills only the first field, and clips shorter than three leave all three fields empty.
     */
    fun pasteCodeFromClipboard() {
        val pasteData = clipboardManager?.primaryClip
        val item = pasteData?.getItemAt(0)
        val code = item?.text.toString()
        var part1 = ""
        var part2 = ""
        var part3 = ""
        if (code.length < 3) {

        } else if (code.length < 7) {
            part1 = code.substring(0, 3)
        } else if (code.length < 11) {
            part1 = code.substring(0, 3)
            part2 = code.substring(4, 7)
        } else {
            part1 = code.substring(0, 3)
            part2 = code.substring(4, 7)
            part3 = code.substring(8, 11)
        }

        // Sets all three fields even when some parts are empty, so a shorter paste also clears
        // fields that held older text.
        findViewById<ExtensionEditText>(ActivateViewIds.et_1).setText(part1)
        findViewById<ExtensionEditText>(ActivateViewIds.et_2).setText(part2)
        findViewById<ExtensionEditText>(ActivateViewIds.et_3).setText(part3)
    }

    /**
     * Connects the three fields so that Done moves focus forward, a full group advances
     * automatically, backspace on an empty field steps back, and any field's paste action fills
     * all three.
     */
    fun setupInputFields() {
        val et1 = findViewById<ExtensionEditText>(R.id.et_1)
        val et2 = findViewById<ExtensionEditText>(R.id.et_2)
        val et3 = findViewById<ExtensionEditText>(R.id.et_3)

        // KeyboardDONE listeners
        // Convenience for the user
        et1.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                // Done in the first field only moves focus on; no request is sent until the last
                // field.
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    focusField(et2)
                    true
                } else {
                    false
                }
            }
        })

        // paste action listener
        // Convenience for the user
        et1.addListener(object : ActionListener {
            // This paste action fills all three fields, not just the one where it fired.
            override fun onAction() {
                pasteCodeFromClipboard()
            }
        })


        // KeyboardDONE listeners
        // Convenience for the user
        et2.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    focusField(et3)
                    true
                } else {
                    false
                }
            }
        })
        et2.addListener(object : ActionListener {
            override fun onAction() {
                pasteCodeFromClipboard()
            }
        })


        // KeyboardDONE listeners
        // Convenience for the user
        et3.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(
                v: TextView,
                actionId: Int,
                event: KeyEvent?
            ): Boolean {
                return if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done in the last field triggers the same handler as tapping Activate.
                    findViewById<Button>(ActivateViewIds.btnActivate).performClick()
                    true
                } else {
                    false
                }
            }
        })
        et3.addListener(object : ActionListener {
            override fun onAction() {
                pasteCodeFromClipboard()
            }
        })

        // on activate
        // button listener
        findViewById<Button>(ActivateViewIds.btnActivate).setOnClickListener {

            val mButton = findViewById<Button>(ActivateViewIds.btnActivate)
            // Disables and greys the button so a second tap cannot send another request while one
            // is pending.
            mButton.isEnabled = false
            findViewById<Button>(ActivateViewIds.btnActivate)
                .setBackgroundColor(Color.parseColor("#A5A5A5"))

            // Rebuilds the dashed form the server expects, so fields 123, ABC and 456 give
            // 123-ABC-456.
            val activationCode = "${et1.text}-${et2.text}-${et3.text}"
            submitActivationCodeWithFeedback(activationCode)
        }

        // Text watcher listeners
        // for moving the cursor to the next field
        et1.addTextChangedListener(AutoAdvanceTextWatcher(et1, et2))
        et2.addTextChangedListener(AutoAdvanceTextWatcher(et2, et3))
        // The last field gets no next view, and the watcher has no branch for its id, so it never
        // advances.
        et3.addTextChangedListener(AutoAdvanceTextWatcher(et3, null))

        // Key listeners
        // for move cursor back
        et1.setOnKeyListener(BackspaceKeyListener(et1, null))
        et2.setOnKeyListener(BackspaceKeyListener(et2, et1))
        // The second argument is the field to step back to, so et2 returns to et1 and et3 returns
        // to et2.
        et3.setOnKeyListener(BackspaceKeyListener(et3, et2))
    }

    fun focusField(et: EditText) {
        et.requestFocus()
    }

    class BackspaceKeyListener(
        private val currentView: EditText,
        private val nextView: EditText?
    ) : View.OnKeyListener {

        override fun onKey(
            v: View?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            // Reacts only to key-down, so one backspace press is handled once and not again on
            // key-up.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                // The first field is excluded, so its null target is never dereferenced.
                if (keyCode == KeyEvent.KEYCODE_DEL && currentView.id != R.id.et_1) {
                    val editText = currentView.text
                    // Steps back only when the current field is already empty: it clears the
                    // earlier field and focuses it, and consumes the key so the earlier field
                    // loses no extra character.
                    if (editText.isEmpty()) {
                        nextView!!.setText(null)
                        nextView.requestFocus()
                        return true
                    }
                }
            }

            return false
        }
    }

    /**
     * used to update the cursor automatically
     */
    class AutoAdvanceTextWatcher(
        private val currentView: View,
        private val nextView: View?
    ) : TextWatcher {
        /**
         * Moves focus once a group reaches three characters. For example, typing the third
         * character in et_1 focuses et_2, while a shorter group keeps focus in place.
         */
        override fun afterTextChanged(s: Editable) {
            val editText = s.toString()
            when (currentView.id) {
                R.id.et_1 -> if (editText.length == 3) nextView!!.requestFocus()
                R.id.et_2 -> if (editText.length == 3) nextView!!.requestFocus()
            }
        }

        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * listens for dialog dismiss button
     */
    private object DismissClickListener :
        DialogInterface.OnClickListener {
        /**
         * Only closes the dialog, without submitting the code.
         */
        override fun onClick(dialog: DialogInterface, id: Int) {
            dialog.dismiss()
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes any open dialog when the activity stops, so the dialog does not outlive the
        // activity's window.
        activationDialog?.dismiss()
        activationDialog = null
    }
}
