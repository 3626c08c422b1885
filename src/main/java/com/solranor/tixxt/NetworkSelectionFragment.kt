/*
 * Decides where the app goes at start-up, using saved preferences and this app's package name. If
 * the user is logged in and a host is saved, it goes straight to login. The two stock package
 * names go to adding a network. Any other package fetches a config over HTTP, which Gson parses
 * into CommanderResponse; the networks and external links are saved, and the listener is sent to
 * network choice, an external stream or login. The context must be set, by onAttach or the
 * one-argument constructor, before loadNetworks runs, and listener calls made from the fetch
 * arrive on an OkHttp worker thread.
 */
package com.solranor.tixxt

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class NetworkSelectionFragment : Fragment {

  /**
   * Set by the one-argument constructor or by onAttach; loadNetworks reads preferences and package
   * info through it, so calling loadNetworks before either has run throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var context : Context

  interface NetworkLoadListener {
    fun onNetworkLoadFailed(error: String)
    /**
     * Receives the network list as the JSON array that Gson writes, the same text stored under
     * TXXNetworks.
     */
    fun redirectToNetworkSelection(networks: String)
    fun redirectToExternalStream(contents: List<Content>, network: Network)
    fun redirectToAddNetworkSelection()
    fun redirectToLogin()
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    this.context = context
  }

  constructor(context: Context) : super() {
    this.context = context
  }

  /**
   * Used when Android recreates the fragment; the context is then set only in onAttach.
   */
  constructor() : super()

  @SuppressLint("MissingInflatedId")
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // The layout shows an indeterminate spinner while the networks load.
    val view = inflater.inflate(R.layout.network_select, container, false)

    val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
    progressBar.isIndeterminate = true

    return view
  }

  /**
   * Gson fills these fields by JSON name and can leave any of them null even where the Kotlin type
   * is non-null, so loadNetworks checks networks for null.
   */
  data class CommanderResponse(
    val stage: String,
    val networks: List<Network>,
    val contents: List<Content>?,
    val externalLinks: List<String>?
  )

  data class Network(
    val name: String,
    val host: String
  )

  data class Content(
    val type: String,
    val host: String,
    val slug: String,
    val label: String
  )


  fun loadNetworks(listener: NetworkLoadListener) {
    val sharedPreferences = context.getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)
    val isUserLoggedIn = sharedPreferences.getBoolean("TXXUserLoggedIn", false)
    val host = sharedPreferences.getString("TXXHost", null)

    val pkgManager: PackageManager = context.packageManager
    val packageInfo: PackageInfo = pkgManager.getPackageInfo(context.packageName, 0)
    val packageName = packageInfo.packageName
    val versionName = packageInfo.versionName

    /**
     * A logged-in user with a saved host skips the fetch entirely.
     */
    if (isUserLoggedIn && host != null) {
      listener.redirectToLogin()
      return
    }

    /**
     * Only these two package names skip the config fetch; every other package name takes the
     * branded path below.
     */
    if (packageName == "com.solranor.tixxt.unicorn" || packageName == "com.solranor.tixxt") {
      listener.redirectToAddNetworkSelection()
    } else {
      // Branded builds fetch their network configuration for this package and version
      val configURL = sharedPreferences.getString("TXXConfigURL", "https://cdn.appvendor.example/api/mobile/config")
      // For package com.example.brand at version 2.1 this gives
      // "<configURL>?b=com.example.brand&v=2.1&p=android". The values are inserted as they are,
      // without URL encoding.
      val url =
        "${configURL}?b=${packageName}&v=${versionName}&p=android"

      val request = Request.Builder().url(url).build()

      val client = OkHttpClient()
      client.newCall(request).enqueue(object : Callback {
        // Covers connection-level failures; when the exception has no message, its toString is
        // reported instead.
        override fun onFailure(call: Call, e: IOException) {
          Log.e("ERROR LOADING NETWORKS", e.message ?: e.toString())
          listener.onNetworkLoadFailed(e.message ?: e.toString())
        }

        override fun onResponse(call: Call, response: Response) {
          // Only 2xx codes count as success; every other code goes to the else branch.
          if (response.isSuccessful) {
            val responseBody = response.body?.string()
            // An empty or malformed body, or one without a network, fails the load
            val commanderResponse = try { parseResponse(responseBody) } catch (e: JsonParseException) { null }
            // Both a null response and a null or empty networks list fail here, and the compiler
            // then lets the lines below use commanderResponse without null checks.
            if (commanderResponse?.networks.isNullOrEmpty()) {
              listener.onNetworkLoadFailed("Network load failed: no network in the response")
              return
            }

            val networks = commanderResponse.networks
            val contents = commanderResponse.contents
            val externalLinks = commanderResponse.externalLinks

            val networksJson = Gson().toJson(networks)

            // Gson writes a missing externalLinks list as the text "null", so TXXExternalLinks is
            // always set after a successful load.
            val editor = sharedPreferences.edit()
            editor.remove("TXXNetworks")
            editor.putString("TXXNetworks", Gson().toJson(networks))
            editor.putString("TXXExternalLinks", Gson().toJson(externalLinks))
            editor.apply()

            val networkCount = networks.size

            // Two or more networks send the user to choose one; exactly one is saved as TXXHost
            // and used directly.
            if (networkCount > 1) {
              listener.redirectToNetworkSelection(networksJson)
            } else {
              // Opens the same preferences file as sharedPreferences, so the saved host sits
              // alongside TXXNetworks.
              val sharedPreferencesEditor = this@NetworkSelectionFragment.context.getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE).edit()
              sharedPreferencesEditor.putString("TXXHost", networks.first().host)
              sharedPreferencesEditor.apply()

              if (contents != null) {
                // The external stream opens if at least one content item has type
                // "activitystream", and it receives the whole contents list, not only those items.
                if (contents.isNotEmpty() && contents.any { it.type == "activitystream" }) {
                  listener.redirectToExternalStream(contents, networks.first())
                  return
                }
              }
              listener.redirectToLogin()
            }
          } else {
            // The success path never reaches this line; there, string() reads the body and closes
            // it.
            response.close()
            listener.onNetworkLoadFailed("Network load failed with code ${response.code}")
          }
        }
      })
    }
  }

  /**
   * Gson returns null for null or empty input and throws JsonParseException for malformed JSON;
   * loadNetworks turns that exception into a failed load.
   */
  fun parseResponse(responseBody: String?): CommanderResponse? {
    val gson = Gson()
    val responseType = object : TypeToken<CommanderResponse>() {}.type
    return gson.fromJson(responseBody, responseType)
  }

}
