/*
 * Runs the activation screen: the user enters a three-part code, the code is sent to a remote
 * endpoint, and the result is stored in default shared preferences before MainActivity opens. The
 * three input fields, the activate button and the dialog all end in activateWithCode.
 * verifyActivationCode quietly re-checks the stored code at startup and after a one-day delay.
 * Both methods share the `active` field and the preference keys "activationCode" and "activated".
 * Paste, focus-advance and backspace helpers make the three fields behave like one code entry.
 */
package com.elvario.ultimateVpn.vpn.activity

import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.format.DateUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.elvario.ultimateVpn.vpn.service.ActionListener
import com.elvario.ultimateVpn.vpn.service.DelegatingService
import com.elvario.ultimateVpn.vpn.service.ExtensionEditText
import com.elvario.ultimateVpn.vpn.service.ServiceVolley
import com.mhvpnpro.freeprofastvpn.R

import core.data.app.access.state.ActivationState
import core.layout.ids.ActivateViewIds
import core.ui.alert.MessageDialog

import org.json.JSONObject

/**
 * Activity behind the activation layout. It keeps the clipboard service and the single open
 * activation dialog as state, and writes the activation flag and code to default shared
 * preferences.
 */
class FirstActivity : AppCompatActivity() {
    /**
     * Set in onCreate and read only by pasteActivationCode. It stays null until onCreate runs.
     */
    private var clipboardManager: ClipboardManager? = null
    /**
     * Holds the dialog currently shown so that showActivationDialog and onStop can dismiss it.
     * Only one activation dialog is kept at a time.
     */
    private var activationDialog: AlertDialog? = null
    /**
     * Builds a single-field dialog as a second way to enter the whole code at once. Pressing
     * Activate shows the inline progress bar and passes the raw text to activateWithCode.
     */
    private fun showActivationDialog(context: Context) {
        // Any earlier dialog is dismissed first, so repeated clicks on the clean button never
        // stack dialogs.
        activationDialog?.dismiss()
        activationDialog = null
        val input = EditText(context)
        input.hint = "123-ABC-456"
        // Input is capped at 11 characters, the length of the hinted pattern "123-ABC-456".
        input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(11))

        val builder = AlertDialog.Builder(this)
        builder.setMessage("ENTER ACTIVATION CODE")
        builder.setTitle("Verification")
        builder.setView(input)
        builder.setPositiveButton("Activate", DialogInterface.OnClickListener { di, _ ->
            findViewById<View>(ActivateViewIds.llProgressBar).visibility = View.VISIBLE
            val s1 = input.text.toString()
            activateWithCode(s1)
            Log.d("BRX", "isActiveCodes: $activeCodes")
            di.dismiss()
        })
        builder.setNegativeButton(
            "Cancel",
            DialogInterface.OnClickListener { di, id -> di.dismiss() })
        activationDialog = builder.show()
    }
    var active = false
    val activeCodes = false
    /**
     * Sends the code to the activation endpoint and handles the reply. A code that is empty, "-"
     * or "--" is rejected locally without a request. Joining three empty fields gives "--", so a
     * blank form never reaches the network.
     */
    private fun activateWithCode(activationCode: String): Boolean {
        // This non-cancelable dialog blocks the screen until a branch below dismisses it.
        val progressDialog = ProgressDialogFactory.createProgressDialog(this)
        progressDialog.show()

        val serviceVolley = ServiceVolley()
        val delegatingService = DelegatingService(serviceVolley)
        Log.v("BRX", "activationCode value: $activationCode")


        if (activationCode.isEmpty() || activationCode == "-" || activationCode == "--") {
            val alerDialog = MessageDialog(this, 3)
            alerDialog.setMessageText("Your activation code is not valid")
            alerDialog.show()
            progressDialog.dismiss()
            (findViewById<Button>(ActivateViewIds.btnActivate)).isEnabled = true
            (findViewById<Button>(ActivateViewIds.btnActivate)).setBackgroundColor(Color.parseColor("#070707"))
            progressDialog.dismiss()
        } else {
            val jsonBody = JSONObject()
            // The code goes to the server under the key "transactionID".
            jsonBody.put("transactionID", activationCode)

            delegatingService.request("/getActivationCode.php", jsonBody) { response: JSONObject? ->
                if (response == null) {
                    progressDialog.dismiss()
                    val alerDialog = MessageDialog(this, 3)
                    alerDialog.setMessageText("Please Try Again!")
                    alerDialog.show()
                } else {
                    if (!response.equals("null")) {
                        Log.v("BRX", "response value: $response")
                        progressDialog.dismiss()
                        try {
                            val jsonObject = JSONObject(response.toString())
                            Log.d("jsonObject: ", "" + jsonObject)
                            // getBoolean throws when "isActive" is missing or not a boolean. The
                            // catch below then only prints the trace, and the progress dialog has
                            // already been dismissed.
                            active = jsonObject.getBoolean("isActive")
                            Log.v("BRX", "isActive: " + active)
                            if (active) {
                                // A successful activation is written in two places: the
                                // "activated" preference and ActivationState. The code is also
                                // saved so verifyActivationCode can re-check it later.
                                storeActivatedTrue(this@FirstActivity)
                                ActivationState.setActivated(this@FirstActivity, true)
                                saveActivationCode(this@FirstActivity, activationCode)
                                val nextActivity = Intent(
                                    this@FirstActivity,
                                    MainActivity::class.java
                                )
                                startActivity(nextActivity)
                                // Finishing removes the activation screen from the back stack once
                                // activation succeeds.
                                finish()
                            } else {
                                // On a rejected code the form is returned to its empty starting
                                // state. The fields are cleared, focus goes to the first field,
                                // the button is re-enabled, the progress bar is hidden, and the
                                // stored flag and code are both cleared.
                                progressDialog.dismiss()
                                this.findViewById<ExtensionEditText>(ActivateViewIds.et_1).setText("")
                                this.findViewById<ExtensionEditText>(ActivateViewIds.et_2).setText("")
                                this.findViewById<ExtensionEditText>(ActivateViewIds.et_3).setText("")
                                focusField(this.findViewById(ActivateViewIds.et_1))
                                (findViewById<Button>(ActivateViewIds.btnActivate)).isEnabled = true
                                (findViewById<Button>(ActivateViewIds.btnActivate)).setBackgroundColor(Color.parseColor("#070707"))
                                findViewById<View>(ActivateViewIds.llProgressBar).visibility = View.GONE
                                val alerDialog = MessageDialog(this@FirstActivity, 3)
                                storeActivatedFalse(this@FirstActivity)
                                saveActivationCode(this@FirstActivity, "")
                                alerDialog.setMessageText("Your activation code is not valid")
                                alerDialog.show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Returns whatever `active` holds when execution reaches this line. The value written
        // inside the response callback shows up here only if that callback has already run.
        return active
    }
    /**
     * Re-checks a previously stored code against the same endpoint without blocking the UI. It
     * updates only the stored flag and code. An empty or separator-only code sends no request and
     * leaves `active` unchanged.
     */
    private fun verifyActivationCode(activationCode: String): Boolean {
        if (activationCode.isEmpty() || activationCode == "-" || activationCode == "--") {

        } else{
            val serviceVolley = ServiceVolley()
            val delegatingService = DelegatingService(serviceVolley)
            val jsonBody = JSONObject()
            jsonBody.put("transactionID", activationCode)
            delegatingService.request("/getActivationCode.php", jsonBody) { response: JSONObject? ->
                if (response == null){

                } else{
                    if (!response.equals("null")) {
                        try {
                            val jsonObject = JSONObject(response.toString())
                            Log.d("jsonObject: ", "" + jsonObject)
                            active = jsonObject.getBoolean("isActive")
                            Log.v("BRX", "onResponse: $active")
                            if (active){
                                storeActivatedTrue(this@FirstActivity)
                                saveActivationCode(this@FirstActivity, activationCode)
                            } else {
                                storeActivatedFalse(this@FirstActivity)
                                saveActivationCode(this@FirstActivity, "")
                            }
                            // Shows an enlarged toast with no text after every parsed reply,
                            // active or not.
                            createLargeToast("").show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }

            }
        }
        return active
    }
    /**
     * Creates the modal progress dialog used by activateWithCode.
     */
    class ProgressDialogFactory {
        companion object {
            fun createProgressDialog(context: Context): Dialog {
                val dialog = Dialog(context)
                dialog.setContentView(
                    LayoutInflater.from(context).inflate(R.layout.progress_dialog, null))
                // Back presses and outside touches cannot close this dialog, so only code can
                // dismiss it.
                dialog.setCancelable(false)

                val window = dialog.window
                // A transparent window background leaves only the inflated progress layout
                // visible.
                window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                return dialog
            }
        }
    }


    /**
     * Returns "" when no code was ever saved. activateWithCode and verifyActivationCode treat that
     * value as invalid.
     */
    private fun loadActivationCode(context: Context): String {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPreferences.getString("activationCode", "").toString()
    }

    private fun isActivatedStored(context: Context): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        return sharedPreferences.getBoolean("activated", false)
    }

    /**
     * Relies on the default toast view being a LinearLayout whose first child is the message
     * TextView. The text size of 20 is in scaled pixels, the unit TextView's single-argument
     * setter uses.
     */
    private fun createLargeToast(message: CharSequence): Toast {
        val toast = Toast.makeText(applicationContext, message, Toast.LENGTH_LONG)
        val toastView = toast.view
        val toastLayout = toastView as LinearLayout
        val toastTextView = toastLayout.getChildAt(0) as TextView
        toastTextView.textSize = 20f

        return toast
    }
    /**
     * Passing "" stores an empty code, which is how a rejected activation erases the saved one.
     */
    private fun saveActivationCode(context: Context, code: String) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putString("activationCode", code).apply()
    }
    private fun storeActivatedTrue(context: Context) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putBoolean("activated", true).apply()
    }
    private fun storeActivatedFalse(context: Context) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putBoolean("activated", false).apply()
    }
    /**
     * Dismisses the dialog when the activity stops so that no dialog stays attached to a stopped
     * activity. showActivationDialog builds a new one on demand.
     */
    override fun onStop() {
        super.onStop()
        activationDialog?.dismiss()
        activationDialog = null
    }
    /**
     * Opens MainActivity only when the stored "activated" flag and the value returned by
     * verifyActivationCode are both true. In every other case the manual entry dialog is shown.
     */
    private val cleanClickListener = View.OnClickListener {
        val isActivationCode = loadActivationCode(this@FirstActivity)
        Log.d("BRX", "isActivationCode: $isActivationCode")
        val verify = verifyActivationCode(isActivationCode)
        val checkIfActive = isActivatedStored(this@FirstActivity)
        if (checkIfActive && verify){
            val intent = Intent(this@FirstActivity, MainActivity::class.java)
            startActivity(intent)
        } else{
            showActivationDialog(this@FirstActivity)
        }
    }
    /**
     * Splits clipboard text at fixed positions and skips the separators at indexes 3 and 7. For
     * example, "123-ABC-456" gives "123", "ABC" and "456". A 5-character string gives only "123".
     * An 8-character string "123-ABCD" gives "123" and "ABC". Anything shorter than 3 characters
     * clears all three fields.
     */
    fun pasteActivationCode() {
        val clipData = clipboardManager?.primaryClip
        val item = clipData?.getItemAt(0)
        val stringFromClipboard = item?.text.toString()
        val firstPart: String
        val secondPart: String
        val threePart: String

        if (stringFromClipboard.length < 3) {
            firstPart = ""
            secondPart = ""
            threePart = ""
        } else if (stringFromClipboard.length < 7) {
            firstPart = stringFromClipboard.substring(0, 3)
            secondPart = ""
            threePart = ""
        } else if (stringFromClipboard.length < 11) {
            firstPart = stringFromClipboard.substring(0, 3)
            secondPart = stringFromClipboard.substring(4, 7)
            threePart = ""
        } else {
            firstPart = stringFromClipboard.substring(0, 3)
            secondPart = stringFromClipboard.substring(4, 7)
            threePart = stringFromClipboard.substring(8, 11)
        }
        this.findViewById<ExtensionEditText>(ActivateViewIds.et_1).setText(firstPart)
        this.findViewById<ExtensionEditText>(ActivateViewIds.et_2).setText(secondPart)
        this.findViewById<ExtensionEditText>(ActivateViewIds.et_3).setText(threePart)

          // Places the cursor at the end of the third field's text after pasting.
          this.findViewById<ExtensionEditText>(ActivateViewIds.et_3)
              .setSelection(threePart.length)
    }
    /**
     * Wires the three code fields and the activate button. It must run after setContentView,
     * because every view is looked up by id.
     */
    fun setupInputFields() {
        val et1 = findViewById<ExtensionEditText>(R.id.et_1)
        val et2 = findViewById<ExtensionEditText>(R.id.et_2)
        val et3 = findViewById<ExtensionEditText>(R.id.et_3)
        // The keyboard's Done action on the first field moves focus to the second. Returning true
        // consumes the action.
        et1.setOnEditorActionListener(TextView.OnEditorActionListener{ _, actionId, _ ->

            when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    focusField(et2)
                    return@OnEditorActionListener true
                }
            }
            false
        })
        // Each field sends its ActionListener callback to pasteActivationCode, so the action on
        // any field fills all three.
        et1.addListener(object : ActionListener {
            override fun onAction() {
                pasteActivationCode()

            }


        })






        et2.setOnEditorActionListener(TextView.OnEditorActionListener{ _, actionId, _ ->

            when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    focusField(et3)
                    return@OnEditorActionListener true
                }
            }
            false
        })
        et2.addListener(object : ActionListener {
            override fun onAction() {
                pasteActivationCode()
            }


        })

        // Done on the last field submits the code. It hides the keyboard, disables the button and
        // joins the parts with "-". For example, "123", "ABC" and "456" become "123-ABC-456".
        et3.setOnEditorActionListener(TextView.OnEditorActionListener{ _, actionId, _ ->
            when(actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(et3.windowToken, 0)
                    (findViewById<Button>(ActivateViewIds.btnActivate)).isEnabled = false
                    (findViewById<Button>(ActivateViewIds.btnActivate)).setBackgroundColor(Color.parseColor("#A5A5A5"))
                    activateWithCode(
                        et1.text.toString() + "-" + et2.text.toString() + "-" +
                                et3.text.toString()
                    )
                    return@OnEditorActionListener true
                }
            }
            false
        })
        et3.addListener(object : ActionListener {
            override fun onAction() {
                pasteActivationCode()
            }


        })


        // The button submits the same way as Done on the last field, but leaves the keyboard open.
        // Disabling the button prevents a second submission until a failure branch re-enables it.
        findViewById<Button>(ActivateViewIds.btnActivate)
            .setOnClickListener{
                (findViewById<Button>(ActivateViewIds.btnActivate)).isEnabled = false
                (findViewById<Button>(ActivateViewIds.btnActivate)).setBackgroundColor(Color.parseColor("#A5A5A5"))
                activateWithCode(
                    et1.text.toString() + "-" + et2.text.toString() + "-" +
                            et3.text.toString()
                )
            }

        // Focus moves forward automatically as fields fill. The last field has no next field,
        // which is why it receives null.
        et1.addTextChangedListener(AutoAdvanceTextWatcher(et1, et2))
        et2.addTextChangedListener(AutoAdvanceTextWatcher(et2, et3))
        et3.addTextChangedListener(AutoAdvanceTextWatcher(et3, null))

        // Backspace in an empty field jumps back one field. The first field has no previous field
        // and receives null.
        et1.setOnKeyListener(BackspaceKeyListener(et1, null))
        et2.setOnKeyListener(BackspaceKeyListener(et2, et1))
        et3.setOnKeyListener(BackspaceKeyListener(et3, et2))


    }
    /**
     * After each edit, typing a third character in et_1 or et_2 moves focus to the following
     * field. et_3 takes no action, so its null nextView is never dereferenced.
     */
    class AutoAdvanceTextWatcher(private val currentView: View, private val nextView: View?) :
        TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable) {
            val text = s.toString()
            when (currentView.id) {
                R.id.et_1 -> if (text.length == 3)
                    nextView!!.requestFocus()
                R.id.et_2 -> if (text.length == 3)
                    nextView!!.requestFocus()
                R.id.et_3 -> {}
            }
        }
    }
    /**
     * On a key-down delete in an empty field other than et_1, this clears the whole field passed
     * as nextView (the preceding one in setupInputFields) and focuses it. It returns true so the
     * key is consumed. All other keys fall through with false.
     */
    class BackspaceKeyListener(
        private val currentView: EditText,
        private val nextView: EditText?
    ) : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event!!.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
                if (currentView.id != R.id.et_1 && currentView.text.isEmpty()) {
                    nextView!!.setText(null)
                    nextView.requestFocus()
                    return true
                }
            }
            return false
        }
    }

    /**
     * Moves input focus to the given field. It is used after a rejected code and by the Done
     * actions on the first two fields.
     */
    fun focusField(et: EditText) {
        et.requestFocus()
    }
    /**
     * Inflates the layout, wires the views and verifies any stored code right away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)

        clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager?
        findViewById<AppCompatButton>(ActivateViewIds.cleanButton).setOnClickListener(cleanClickListener)

        setupInputFields()

        // The no-argument Handler is bound to the main thread's looper. The runnable posts once,
        // so the delayed verification runs a single time after one day, and only if the process is
        // still alive then.
        val handler = Handler()
        handler.postDelayed(object : Runnable {
            override fun run() {
                val isActivationCode = loadActivationCode(this@FirstActivity)
                Log.d("BRX", "isActivationCode: $isActivationCode")
                verifyActivationCode(isActivationCode)
            }
        }, DateUtils.DAY_IN_MILLIS)
        val isActivationCode = loadActivationCode(this)
        Log.d("BRX", "isActivationCode: $isActivationCode")
        verifyActivationCode(isActivationCode)


        // Tapping this text opens WebActivity.
        val txtActivationCode = findViewById<TextView>(R.id.txtActivationCode)
        txtActivationCode.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                val intent = Intent(this@FirstActivity, WebActivity::class.java)
                startActivity(intent)

            }

        })
    }
}
