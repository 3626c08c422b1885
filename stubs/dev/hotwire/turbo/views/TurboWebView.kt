// Stand-in for Turbo (dev.hotwire.turbo), which no registry here serves: only what the app calls.
package dev.hotwire.turbo.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The web view of a Turbo session; pages run JavaScript in it.
 */
@SuppressLint("SetJavaScriptEnabled")
open class TurboWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
    }
}
