/*
 * Checks ActivateActivity's refusal path against ActivationServerRule, whose server answers every
 * code with isActive false. AAA-BBB-CCC is refused with a large toast and the boxes are emptied.
 * The button stays disabled until two seconds of main-looper time have passed.
 */
package com.elvario.ultimateVpn.vpn.activity

import android.widget.Button
import android.widget.EditText
import com.elvario.ultimateVpn.vpn.ActivationServerRule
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivateActivityTest {
    @get:Rule
    val server = ActivationServerRule()

    @Test
    fun refusedCodeIsToldByToastAndTheButtonComesBack() {
        val activity = Robolectric.buildActivity(ActivateActivity::class.java).setup().get()
        val boxes = listOf(R.id.et_1, R.id.et_2, R.id.et_3).map { activity.findViewById<EditText>(it) }
        boxes.zip(listOf("AAA", "BBB", "CCC")).forEach { (box, text) -> box.setText(text) }
        val button = activity.findViewById<Button>(R.id.btnActivate)
        button.performClick()

        // The toast appears only after the HTTP answer, so the looper is pumped until it does.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Your activation code is not valid", ShadowToast.getTextOfLatestToast())
        // The view is the text-toast view that TextToastShadow adds; at Robolectric's default mdpi
        // density, 20 sp reads as 20 px.
        assertEquals(20f, (ShadowToast.getLatestToast().view as android.view.ViewGroup).let {
            (it.getChildAt(0) as android.widget.TextView).textSize
        }, 0f)
        assertTrue(boxes.all { it.text.isEmpty() })
        assertFalse(button.isEnabled)
        // idleFor moves the looper clock forward two seconds and runs the delayed posts that fall
        // due, such as the one that re-enables the button.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(2))
        assertTrue(button.isEnabled)
    }
}
