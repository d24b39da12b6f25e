/*
 * Opens the region dialog from MainActivity and follows the SDK's answer. The progress bar shows
 * until the main looper runs the posted regions callback, and then the four rows appear in order.
 * Tapping the second row puts "de" in txtRegion and removes the dialog.
 */
package com.elvario.ultimateVpn.vpn.activity

import android.view.View
import android.widget.TextView
import com.elvario.ultimateVpn.vpn.dialog.RegionChooserDialog
import com.mhvpnpro.freeprofastvpn.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun chosenRegionIsShown() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.btnRegion).performClick()
        // show() commits its fragment transaction asynchronously; executing it here makes the
        // dialog and its view exist.
        activity.supportFragmentManager.executePendingTransactions()
        val dialog = activity.supportFragmentManager.findFragmentByTag(RegionChooserDialog.TAG) as RegionChooserDialog
        val list = dialog.view!!.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.regions_recycler_view)
        val progress = dialog.view!!.findViewById<View>(R.id.regions_progress)
        assertEquals(View.VISIBLE, progress.visibility)

        // UnifiedSDK.regions posts its answer to the main looper, so nothing is listed until the
        // looper runs.
        shadowOf(activity.mainLooper).idle()
        assertEquals(View.GONE, progress.visibility)
        assertEquals(listOf("us", "de", "jp", "gb"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })

        list.getChildAt(1).performClick()
        // dismiss() removes the fragment through a transaction, so isAdded turns false only after
        // this idle.
        shadowOf(activity.mainLooper).idle()
        assertEquals("de", activity.findViewById<TextView>(R.id.txtRegion).text.toString())
        assertFalse(dialog.isAdded)
    }
}
