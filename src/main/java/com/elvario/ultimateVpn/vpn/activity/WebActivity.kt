/*
 * Builds a WebView in code, makes it the whole content view and loads the activation_code_url
 * string into it.
 */
package com.elvario.ultimateVpn.vpn.activity

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.mhvpnpro.freeprofastvpn.R

/**
 * Shows the page where an activation code is got.
 */
class WebActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // URL to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(getString(R.string.activation_code_url))
    }
}
