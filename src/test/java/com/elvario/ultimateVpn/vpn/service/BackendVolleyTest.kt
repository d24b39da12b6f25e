/*
 * Checks what BackendVolley sets up when Robolectric creates it as the application, and what
 * storeHostAndCarrier stores. The values handed to UnifiedSDK are read back from its static
 * fields.
 */
package com.elvario.ultimateVpn.vpn.service

import android.app.NotificationManager
import android.content.Context
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.anchorfree.sdk.HydraTransportConfig
import com.anchorfree.sdk.UnifiedSDK
import com.northghost.caketube.OpenVpnTransportConfig
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendVolleyTest {
    /**
     * Robolectric creates the manifest's application for each test, so this cast holds only while
     * BackendVolley is that application.
     */
    private val app = RuntimeEnvironment.getApplication() as BackendVolley

    @Test
    fun appStartSetsUpTheVpnSdk() {
        // The companion holds the running application, and Prefs is set up over the default shared
        // preferences.
        assertSame(app, BackendVolley.companion.getApp())
        assertSame(PreferenceManager.getDefaultSharedPreferences(app), Prefs.getPreferences())
        // Notification channels exist from API 26 on; null here means no channel with the id "vpn"
        // was created.
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("vpn")
        assertNotNull(channel)

        // With nothing stored, the client info carries the default base URL and carrier id.
        assertEquals("https://backend.northghost.com/", UnifiedSDK.clientInfo.baseUrl)
        assertEquals("YOUR_CARRIER_ID", UnifiedSDK.clientInfo.carrierId)
        assertNotNull(UnifiedSDK.config)
        // The assertion checks the order of the transports, not only their names.
        assertEquals(listOf("hydra", "openvpn_tcp", "openvpn_udp"), UnifiedSDK.transports.map { it.name })
        assertTrue(UnifiedSDK.transports[0] is HydraTransportConfig && UnifiedSDK.transports[2] is OpenVpnTransportConfig)
        assertEquals("VPN", UnifiedSDK.notificationConfig.title)
        assertEquals("vpn", UnifiedSDK.notificationConfig.channelId)
        assertEquals(2, UnifiedSDK.logLevel)
    }

    @Test
    fun storedHostAndCarrierReachTheSdkAndEmptyOnesAreRemoved() {
        // Storing a host and carrier changes the SDK's client info at once, with no restart.
        app.storeHostAndCarrier("https://host.test/", "carrier-7")
        assertEquals("https://host.test/", UnifiedSDK.clientInfo.baseUrl)
        assertEquals("carrier-7", UnifiedSDK.clientInfo.carrierId)

        // An empty host and a null carrier both count as none: their keys leave the SDK's
        // preferences file and the client info goes back to the defaults.
        app.storeHostAndCarrier("", null)
        // The preferences file and keys that storeHostAndCarrier writes to.
        val prefs = app.getSharedPreferences("NORTHGHOST_SHAREDPREFS", Context.MODE_PRIVATE)
        assertFalse(prefs.contains("com.northghost.afvclient.STORED_HOST_KEY"))
        assertFalse(prefs.contains("com.northghost.afvclient.CARRIER_ID_KEY"))
        assertEquals("https://backend.northghost.com/", UnifiedSDK.clientInfo.baseUrl)
        assertEquals("YOUR_CARRIER_ID", UnifiedSDK.clientInfo.carrierId)
    }
}
