package com.elvario.ultimateVpn.vpn.service

import android.app.NotificationManager
import android.content.Context
import android.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.anchorfree.sdk.HydraTransportConfig
import com.anchorfree.sdk.p5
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
    private val app = RuntimeEnvironment.getApplication() as BackendVolley

    @Test
    fun appStartSetsUpTheVpnSdk() {
        assertSame(app, BackendVolley.companion.getApp())
        assertSame(PreferenceManager.getDefaultSharedPreferences(app), Prefs.getPreferences())
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("vpn")
        assertNotNull(channel)

        assertEquals("https://backend.northghost.com/", p5.clientInfo.baseUrl)
        assertEquals("YOUR_CARRIER_ID", p5.clientInfo.carrierId)
        assertNotNull(p5.config)
        assertEquals(listOf("hydra", "openvpn_tcp", "openvpn_udp"), p5.transports.map { it.name })
        assertTrue(p5.transports[0] is HydraTransportConfig && p5.transports[2] is OpenVpnTransportConfig)
        assertEquals("VPN", p5.notificationConfig.title)
        assertEquals("vpn", p5.notificationConfig.channelId)
        assertEquals(2, p5.logLevel)
    }

    @Test
    fun storedHostAndCarrierReachTheSdkAndEmptyOnesAreRemoved() {
        app.storeHostAndCarrier("https://host.test/", "carrier-7")
        assertEquals("https://host.test/", p5.clientInfo.baseUrl)
        assertEquals("carrier-7", p5.clientInfo.carrierId)

        app.storeHostAndCarrier("", null)
        val prefs = app.getSharedPreferences("NORTHGHOST_SHAREDPREFS", Context.MODE_PRIVATE)
        assertFalse(prefs.contains("com.northghost.afvclient.STORED_HOST_KEY"))
        assertFalse(prefs.contains("com.northghost.afvclient.CARRIER_ID_KEY"))
        assertEquals("https://backend.northghost.com/", p5.clientInfo.baseUrl)
        assertEquals("YOUR_CARRIER_ID", p5.clientInfo.carrierId)
    }
}
