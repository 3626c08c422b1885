/*
 * Hosts one Turbo web session whose name and start location are read from the fragment arguments.
 * Every web view it creates gets the native bridge before it is used. In the session named
 * "logout", removeDevice is called on the hosting ModuleActivity whenever a page finishes loading.
 * Screens are shown only through WebFragment, and routing rules come from a bundled asset and a
 * remote file.
 */
package com.solranor.tixxt

import android.content.Context
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import dev.hotwire.turbo.config.TurboPathConfiguration
import dev.hotwire.turbo.session.TurboSessionNavHostFragment
import dev.hotwire.turbo.views.TurboWebView

import kotlin.reflect.KClass

class PageSessionNavHostFragment() : TurboSessionNavHostFragment() {

  /**
   * The name and start location go in the arguments, so Android can recreate the fragment.
   */
  constructor(sessionName: String, startLocation: String) : this() {
    arguments = Bundle().apply {
      putString("sessionName", sessionName)
      putString("startLocation", startLocation)
    }
  }

  /**
   * Missing keys give an empty string, but requireArguments throws if the fragment was built with
   * the no-argument constructor and no arguments were set later.
   */
  override val sessionName: String
    get() = requireArguments().getString("sessionName", "")

  override val startLocation: String
    get() = requireArguments().getString("startLocation", "")

  /**
   * The bridge is bound before the web view is returned, so it is in place before the session
   * loads any page.
   */
  override fun onCreateWebView(context: Context): TurboWebView {
    val webView = super.onCreateWebView(context)
    bindNativeBridge(webView, context)
    return webView
  }

  override fun onSessionCreated() {
    super.onSessionCreated()
    // The logout screen asks its page to remove this device once the page has loaded
    if (sessionName == "logout") {
      session.webView.webViewClient = object : WebViewClient() {
        // Runs after every page load in this session, not only the first, and does nothing if the
        // host activity is not a ModuleActivity.
        override fun onPageFinished(view: WebView, url: String) {
          (activity as? ModuleActivity)?.removeDevice()
        }
      }
    }
  }

  override val registeredActivities: List<KClass<out AppCompatActivity>>
    get() = listOf()

  override val registeredFragments: List<KClass<out Fragment>>
    get() = listOf(WebFragment::class)

  override val pathConfigurationLocation
    get() = TurboPathConfiguration.Location(
      assetFilePath = "json/configuration.json",
      remoteFileUrl = "https://turbo.hotwired.dev/demo/configurations/android-v1.json",
    )
}
