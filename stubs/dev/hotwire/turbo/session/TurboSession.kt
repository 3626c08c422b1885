// Stand-in for Turbo (dev.hotwire.turbo), which no registry here serves: only what the app calls.
package dev.hotwire.turbo.session

import dev.hotwire.turbo.views.TurboWebView

/**
 * A web session: the web view that it loads its pages in.
 */
class TurboSession(val webView: TurboWebView)
