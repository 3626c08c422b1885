/*
 * Runs the app once as a single JUnit test method under Robolectric. The run ends with printed
 * lines rather than assertions. The preferences are seeded before the launch so that MainActivity
 * finds them as it starts.
 */
package com.solranor.tixxt

import android.content.Intent
import android.view.View
import android.webkit.WebView

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: the README's start command. Stores the values that it is given (-Dhost, and -Dstore
 * as a JSON object of TXXPreferences entries), launches MainActivity as Android launches it and
 * prints the screen that shows, its texts and the web view's URL.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val editor = preferences().edit()
        System.getProperty("host")?.let { editor.putString("TXXHost", it) }
        val store = JSONObject(System.getProperty("store") ?: "{}")
        for (key in store.keys()) {
            // JSON booleans are stored as booleans, so {"TXXUserLoggedIn": true} can be read back
            // with getBoolean. Numbers, strings and nested values are stored as their text; for
            // example, a nested config object becomes its JSON string.
            when (val value = store.get(key)) {
                is Boolean -> editor.putBoolean(key, value)
                else -> editor.putString(key, value.toString())
            }
        }
        editor.apply()

        val activity = launch(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.solranor.tixxt", MainActivity::class.java.name))
        // The network list counts as the screen only when it is shown. Otherwise each visible
        // fragment is named, with a session's name in parentheses, such as
        // "PageSessionNavHostFragment (login)".
        val screen = if (activity.findViewById<View>(R.id.networkList).isShown) "network list" else
            activity.supportFragmentManager.fragments.filter { it.isVisible }.joinToString {
                it.javaClass.simpleName + ((it as? PageSessionNavHostFragment)?.let { session -> " (${session.sessionName})" } ?: "")
            }
        val views = shownViews(activity.window.decorView)
        println("screen: MainActivity, $screen")
        println("texts: " + views.filterIsInstance<android.widget.TextView>().map { it.text }.filter { it.isNotEmpty() }.joinToString(" | "))
        // The web view's shadow records the last URL loaded by the first shown web view. The line
        // prints "none" when no web view is shown.
        println("web view: " + (views.filterIsInstance<WebView>().firstOrNull()?.let { shadowOf(it).lastLoadedUrl } ?: "none"))
    }
}
