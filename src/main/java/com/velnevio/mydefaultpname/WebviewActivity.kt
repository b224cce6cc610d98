package com.velnevio.mydefaultpname

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/** Shows the page at the `webviewUrl` extra. */
open class WebviewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("webviewUrl")?.let { webView.loadUrl(it) }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, url: String, compasseOnly: Boolean, isLogin: Boolean): Intent =
            Intent(context, WebviewActivity::class.java)
                .putExtra("webviewUrl", url)
                .putExtra("compasseOnlyExtra", compasseOnly)
                .putExtra("isLogin", isLogin)
    }
}
