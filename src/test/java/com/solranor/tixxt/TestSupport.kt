/*
 * Holds shared helpers for the Robolectric tests. They seed and read the app's preferences, launch
 * activities and run the main looper, find the intents an activity started, and reach the web view
 * and native bridge of a named session. The view helpers walk the shown view tree to find text and
 * tap it. waitFor polls the looper for results that OkHttp delivers from its own thread.
 */
package com.solranor.tixxt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

const val HOST = "a.example.org"

/** A network config with a web tab, the pages tab and a more tab. */
const val CONFIG = """{"colors": {"navigation_bar": "#112233", "navigation_bar_text": "#ffffff"},
  "navigation": [
    {"type": "activitystreams", "label": "Stream", "icon": "custom_file_icon", "options": {}},
    {"type": "pages", "label": "Library", "icon": "custom_file_icon", "options": {}},
    {"type": "more", "label": "More", "icon": "gears_light", "options": {"items": [
      {"label": "Messages", "type": "messages", "icon": "custom_drawer_icon"},
      {"label": "All pages", "type": "pages", "icon": "no_such_icon"},
      {"label": "Settings", "type": "settings", "icon": "gears_light"}]}}]}"""

const val PAGES = """[{"name": "Alpha", "slug": "a"}, {"name": "Beta", "slug": "b"}]"""

/**
 * Tests seed and read the same TXXPreferences file through the application context.
 */
fun preferences(): SharedPreferences =
    RuntimeEnvironment.getApplication().getSharedPreferences("TXXPreferences", Context.MODE_PRIVATE)

/** A logged-in user of HOST with its membership id, pages and network config. */
fun storeLogin() {
    // apply writes to the in-memory preferences at once, so an activity launched right after sees
    // these values.
    preferences().edit().putString("TXXHost", HOST).putBoolean("TXXUserLoggedIn", true)
        .putString("TXXMembershipId", "42").putString("TXXPages", PAGES).putString("TXXNetworkConfig", CONFIG).apply()
}

/**
 * Runs every task queued on the main looper, such as posted callbacks and fragment transactions.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * setup moves the activity through create, start, resume and visible, and idle then runs what
 * those steps posted.
 */
fun <T : Activity> launch(activity: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), activity)): T =
    Robolectric.buildActivity(activity, intent).setup().get().also { idle() }

/** The last intent by which the given activity started one of that class, or null. */
fun started(from: Activity, activity: Class<*>): Intent? =
    generateSequence { shadowOf(from).nextStartedActivity }.lastOrNull { it.component?.className == activity.name }

/** The activity of that class that the given one started last, launched from that intent. */
fun <T : Activity> launchStarted(from: Activity, activity: Class<T>): T = launch(activity, started(from, activity)!!)

/** The web view of the session of that name that the activity shows. */
fun FragmentActivity.webView(sessionName: String): WebView =
    supportFragmentManager.fragments.filterIsInstance<PageSessionNavHostFragment>()
        .first { it.sessionName == sessionName }.session.webView

/**
 * Gives the last URL passed to loadUrl, as the shadow recorded it, or null when none was loaded.
 */
fun WebView.url(): String? = shadowOf(this).lastLoadedUrl

/**
 * Calls the bridge directly, as a page's JavaScript would.
 */
fun WebView.post(message: String) =
    (shadowOf(this).getJavascriptInterface(NATIVE_BRIDGE_NAME) as NativeJavaScriptInterface).postMessage(message)

/** The shown views under root, root first. */
fun shownViews(root: View): List<View> = when {
    // A hidden view prunes its whole subtree, since isShown is false for every child of it.
    !root.isShown -> listOf()
    root is ViewGroup -> listOf(root) + (0 until root.childCount).flatMap { shownViews(root.getChildAt(it)) }
    else -> listOf(root)
}

/** The shown views under root whose text is the given one. */
fun textViews(root: View, text: String): List<TextView> =
    shownViews(root).filterIsInstance<TextView>().filter { it.text.toString() == text }

/** Taps the row or button that shows the text. */
fun tap(activity: Activity, text: String) {
    var view: View = textViews(activity.window.decorView, text).single()
    // Climbs from the text to the first clickable ancestor, such as the list row that holds it;
    // single above fails unless exactly one shown view has the text.
    while (!view.isClickable) view = view.parent as View
    view.performClick()
    idle()
}

/** The unread badge of the row that shows the label. */
fun badge(activity: Activity, label: String): TextView =
    (textViews(activity.window.decorView, label).single().parent as View).findViewById(R.id.itemUnreadTextView)

/** Runs the main looper until the condition holds, as OkHttp answers on its own thread. */
fun waitFor(condition: () -> Boolean) {
    // 500 rounds with 10 ms sleeps give the condition about five seconds before the test fails.
    repeat(500) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not met")
}
