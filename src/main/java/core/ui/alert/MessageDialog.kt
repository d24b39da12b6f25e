/*
 * Its only button is a positive OK with a null listener, which just closes the dialog; type is not
 * read here.
 */
package core.ui.alert

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that shows one message with an OK button; type is the kind of message (3: an error).
 */
class MessageDialog(context: Context, val type: Int) : AlertDialog(context) {
    init {
        // The cast picks the listener overload of setButton, since a bare null would also fit the
        // Message one.
        setButton(DialogInterface.BUTTON_POSITIVE, "OK", null as DialogInterface.OnClickListener?)
    }

    fun setMessageText(text: CharSequence) {
        setMessage(text)
    }
}
