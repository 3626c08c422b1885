package com.solranor.tixxt

import android.content.Context

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import dev.hotwire.turbo.config.TurboPathConfiguration
import dev.hotwire.turbo.session.TurboSessionNavHostFragment
import dev.hotwire.turbo.views.TurboWebView

import kotlin.reflect.KClass

class PageSessionNavHostFragment(override val sessionName: String, override val startLocation: String) : TurboSessionNavHostFragment() {

  /**
   * Every web view the session creates gets the native bridge bound before Turbo uses it.
   */
  override fun onCreateWebView(context: Context): TurboWebView {
    val webView = super.onCreateWebView(context)
    bindNativeBridge(webView, context)
    return webView
  }

  override fun onSessionCreated() {
    super.onSessionCreated()
  }

  override val registeredActivities: List<KClass<out AppCompatActivity>>
    get() = listOf()

  /**
   * WebFragment is the only destination, because no activities are registered.
   */
  override val registeredFragments: List<KClass<out Fragment>>
    get() = listOf(WebFragment::class)

  /**
   * The bundled asset applies until the remote configuration is fetched.
   */
  override val pathConfigurationLocation
    get() = TurboPathConfiguration.Location(
      assetFilePath = "json/configuration.json",
      remoteFileUrl = "https://turbo.hotwired.dev/demo/configurations/android-v1.json",
    )
}
