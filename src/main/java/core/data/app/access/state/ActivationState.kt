/*
 * Writes the "activated" flag with apply(), so a read in the same process sees it at once while
 * the disk write may still be pending.
 */
package core.data.app.access.state

import android.content.Context
import android.preference.PreferenceManager

/**
 * The stored activation state: the "activated" flag in the default shared preferences, which the
 * activation activities read.
 */
object ActivationState {
    fun setActivated(context: Context, activated: Boolean) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        sharedPreferences.edit().putBoolean("activated", activated).apply()
    }
}
