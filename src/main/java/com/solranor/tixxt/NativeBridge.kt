/*
 * Connects a session's WebView to the app. bindNativeBridge fills the handler properties of one
 * NativeJavaScriptInterface with closures over the activity, its TXXPreferences and the web view,
 * then registers it under NATIVE_BRIDGE_NAME. Handlers that only store values or enqueue a
 * download run on the calling thread. Handlers that touch views, dialogs or activities post their
 * work to the UI thread.
 */
package com.solranor.tixxt

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/** The name under which pages reach the app: window.nativeApp.postMessage(json). */
const val NATIVE_BRIDGE_NAME = "nativeApp"

/**
 * Binds the app to the pages of this web view: every handler of a NativeJavaScriptInterface is
 * assigned here. The context is the activity that hosts the session. Pages post on a WebView
 * thread, so screen work goes to the UI thread.
 */
fun bindNativeBridge(webView: WebView, context: Context) {
    // The cast throws ClassCastException unless the context is an AppCompatActivity.
    val activity = context as AppCompatActivity
    val preferences = context.getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)
    val bridge = NativeJavaScriptInterface()

    // Every login report stores the flag, but only a true report inside MainActivity builds the
    // main screen. showMainScreen returns early once tabs exist, so repeated reports from the
    // tabs' pages rebuild nothing.
    bridge.redirectLogin = { isLoggedIn ->
        preferences.edit().putBoolean("TXXUserLoggedIn", isLoggedIn).apply()
        if (isLoggedIn && activity is MainActivity) {
            activity.runOnUiThread { activity.showMainScreen() }
        }
    }
    // Clears the login flag and the membership id, then starts MainActivity in a new, cleared
    // task. This closes every screen of the old session and loads the networks again.
    bridge.redirectLogout = {
        preferences.edit().putBoolean("TXXUserLoggedIn", false).remove("TXXMembershipId").apply()
        activity.runOnUiThread {
            activity.startActivity(
                Intent(activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }
    // Unreads reach the more list only in MainActivity, and only once the more tab has been shown;
    // otherwise they are dropped.
    bridge.setUnreads = { unreads ->
        activity.runOnUiThread { (activity as? MainActivity)?.moreFragment()?.setUnreads(unreads) }
    }
    bridge.setMembershipId = { membershipId ->
        preferences.edit().putString("TXXMembershipId", membershipId).apply()
    }
    // Answers by calling window.bridge.setDeviceUniqueId on the page, with the device's ANDROID_ID
    // inside single quotes. evaluateJavascript must be called on the UI thread, hence the post.
    bridge.setDeviceUniqueId = {
        val deviceID = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        activity.runOnUiThread { webView.evaluateJavascript("window.bridge.setDeviceUniqueId('${deviceID}');", null) }
    }
    bridge.navigateBack = {
        activity.runOnUiThread { activity.finish() }
    }
    bridge.setPageTitle = { title ->
        activity.runOnUiThread { activity.findViewById<TextView>(R.id.customTitleTextView)?.text = title }
    }
    // Stored as JSON text, which NetworkConfig parses back for the colours and the navigation
    // tabs.
    bridge.setNetworkConfig = { config ->
        preferences.edit().putString("TXXNetworkConfig", config.toString()).apply()
    }
    bridge.setPages = { pages ->
        preferences.edit().putString("TXXPages", pages.toString()).apply()
    }
    bridge.alert = { alert ->
        activity.runOnUiThread {
            AlertDialog.Builder(activity)
                .setTitle(alert.optString("title"))
                .setMessage(alert.optString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }
    // getString throws JSONException when the object has no url. The system DownloadManager
    // fetches the file, and its notification stays after completion.
    bridge.doFileDownload = { file ->
        val request = DownloadManager.Request(Uri.parse(file.getString("url")))
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }

    // Pages see the object only after their next load, so pages that are already loaded do not
    // reach it.
    webView.addJavascriptInterface(bridge, NATIVE_BRIDGE_NAME)
}
