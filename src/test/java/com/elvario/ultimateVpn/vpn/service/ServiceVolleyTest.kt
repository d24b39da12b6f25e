/*
 * Checks ServiceVolley, through DelegatingService, against a loopback server that echoes each
 * request back as JSON. A request is a JSON POST under the base URL taken from service.base.url.
 * If the server is down, the callback gets null instead of an answer.
 */
package com.elvario.ultimateVpn.vpn.service

import com.elvario.ultimateVpn.vpn.waitFor
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class ServiceVolleyTest {
    /** Answers with what it was sent: method, path, content type and body. */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            val answer = JSONObject()
                .put("method", exchange.requestMethod)
                .put("path", exchange.requestURI.path)
                .put("type", exchange.requestHeaders.getFirst("Content-Type"))
                .put("body", JSONObject(String(exchange.requestBody.readAllBytes())))
                .toString().toByteArray()
            // The exact body length is sent first, so the client reads exactly these bytes.
            exchange.sendResponseHeaders(200, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        start()
    }
    /**
     * The test expects /api/getActivationCode.php, the base path joined with the request path.
     */
    private val baseUrl = "http://127.0.0.1:${server.address.port}/api"

    @After
    fun stop() {
        server.stop(0)
        // The property belongs to the whole JVM, so it is cleared after each test.
        System.clearProperty("service.base.url")
    }

    private fun post(): JSONObject? {
        // done records that the callback ran at all, because a null answer is also a result.
        var done = false
        var answer: JSONObject? = null
        // The code is sent as transactionID in the JSON body, which the echo server hands back
        // under "body".
        DelegatingService(ServiceVolley()).request("/getActivationCode.php", JSONObject().put("transactionID", "AAA-BBB-CCC")) {
            answer = it
            done = true
        }
        waitFor("the answer") { done }
        return answer
    }

    @Test
    fun requestPostsJsonToTheBaseUrlAndHandsOnTheAnswer() {
        System.setProperty("service.base.url", baseUrl)
        val answer = post()!!
        assertEquals("POST", answer.getString("method"))
        assertEquals("/api/getActivationCode.php", answer.getString("path"))
        assertEquals("application/json; charset=utf-8", answer.getString("type"))
        assertEquals("AAA-BBB-CCC", answer.getJSONObject("body").getString("transactionID"))
    }

    @Test
    fun requestToAServerThatIsDownHandsOnNull() {
        // The server is stopped before the request, so the connection fails and the callback is
        // expected to get null.
        server.stop(0)
        System.setProperty("service.base.url", baseUrl)
        assertNull(post())
    }
}
