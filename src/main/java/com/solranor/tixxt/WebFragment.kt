/*
 * Displays a web view that it does not own: the view belongs to the session of the enclosing
 * TurboSessionNavHostFragment.
 */
package com.solranor.tixxt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import dev.hotwire.turbo.session.TurboSessionNavHostFragment

/**
 * Shows the web view of the session that its parent nav host fragment runs.
 */
class WebFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // This throws if there is no parent fragment, or if the parent is not a
        // TurboSessionNavHostFragment.
        val webView = (requireParentFragment() as TurboSessionNavHostFragment).session.webView
        (webView.parent as? ViewGroup)?.removeView(webView)
        return webView
    }
}
