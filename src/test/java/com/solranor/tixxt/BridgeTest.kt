/*
 * Checks the message path from a page to the app under Robolectric. Each test launches a screen,
 * posts JSON messages into a session's web view as a page would, and asserts the stored
 * preferences, views, dialogs, downloads and started activities that follow. The setup fixes the
 * ANDROID_ID so that scripts carry a known device id, and most tests store a login first.
 */
package com.solranor.tixxt

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.widget.LinearLayout
import android.widget.TextView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    @Before
    fun deviceId() {
        // device-7 is the id that the evaluated scripts in the device-id and logout tests must
        // contain.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-7")
    }

    /**
     * Counts the tab buttons that showMainScreen adds; zero means the main screen has not been
     * built.
     */
    private fun tabs(activity: MainActivity) = activity.findViewById<LinearLayout>(R.id.tabBar).childCount

    @Test
    fun loginStoresTheSessionValuesAndShowsTheMainScreen() {
        // Only a host and the login flag are stored here, with no network config; the config
        // arrives later through the bridge.
        preferences().edit().putString("TXXHost", HOST).putBoolean("TXXUserLoggedIn", true).apply()
        val activity = launch(MainActivity::class.java)
        val login = activity.webView("login")

        // A login value other than true must build no tabs.
        login.post("""{"isLoggedIn": "maybe"}""")
        assertEquals(0, tabs(activity))

        // One message may carry several values. They must be stored before the login report,
        // because showMainScreen builds the tabs from the stored config.
        login.post(JSONObject().put("membershipId", "42").put("setPages", PAGES).put("setNetworkConfig", CONFIG).toString())
        login.post("""{"isLoggedIn": "true"}""")
        // The main screen is built by work posted to the UI thread, which idle lets run before the
        // assertions.
        idle()

        assertEquals("42", preferences().getString("TXXMembershipId", null))
        assertEquals(JSONObject(CONFIG).toString(), preferences().getString("TXXNetworkConfig", null))
        // PAGES is stored as JSON text, and the slug of its second entry is b.
        assertEquals("b", org.json.JSONArray(preferences().getString("TXXPages", null)).getJSONObject(1).getString("slug"))
        // Three tabs, one for each navigation item of CONFIG.
        assertEquals(3, tabs(activity))

        // A second login report from a tab's own page must leave that tab's session in place, so
        // the same web view comes back.
        val stream = activity.webView("activitystreams")
        stream.post("""{"isLoggedIn": "true"}""")
        idle()
        assertSame(stream, activity.webView("activitystreams"))
    }

    @Test
    fun unreadsReachTheMoreList() {
        storeLogin()
        val activity = launch(MainActivity::class.java)
        activity.webView("login").post("""{"isLoggedIn": "true"}""")
        idle()
        val stream = activity.webView("activitystreams")
        // The more tab must be shown first; before that, moreFragment finds nothing and the
        // unreads would be dropped.
        tap(activity, "More")

        // The unreads arrive as a JSON string inside the message. messages: 3 becomes the badge
        // "3" on the Messages row.
        stream.post("""{"unreads": "{\"messages\": 3}"}""")
        idle()
        assertEquals("3", badge(activity, "Messages").text.toString())
    }

    @Test
    fun deviceIdIsHandedToThePage() {
        storeLogin()
        val login = launch(MainActivity::class.java).webView("login")
        login.post("""{"getDeviceUniqueId": "1"}""")
        // The page must receive exactly this script, with the fixed ANDROID_ID in quotes.
        assertEquals("window.bridge.setDeviceUniqueId('device-7');", shadowOf(login).lastEvaluatedJavascript)
    }

    @Test
    fun moduleScreenHandlesTitleAlertDownloadAndBack() {
        storeLogin()
        val args = ModuleActivityArgs("messages", "Messages", null, null, null)
        val activity = launch(ModuleActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ModuleActivity::class.java).putExtras(args.toBundle()))
        // Title, alert, download and goBack run on this one web view in turn. goBack comes last
        // because it finishes the activity.
        val webView = activity.currentNavHostFragment.session.webView

        webView.post("""{"pageTitle": "Hello"}""")
        assertEquals("Hello", activity.findViewById<TextView>(R.id.customTitleTextView).text.toString())

        // The alert's title and message arrive as a JSON string, and the message is read back from
        // the latest dialog.
        webView.post("""{"alert": "{\"title\": \"T\", \"message\": \"M\"}"}""")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("M", dialog.findViewById<TextView>(android.R.id.message).text.toString())

        // Exactly one request must be enqueued, and it must carry the given URL.
        webView.post("""{"fileDownload": "{\"url\": \"https://$HOST/f.pdf\"}"}""")
        val downloads = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, downloads.requestCount)
        assertEquals("https://$HOST/f.pdf", shadowOf(downloads.getRequest(0)).uri.toString())

        webView.post("""{"goBack": "1"}""")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun logoutFromSettingsRemovesTheDeviceAndStartsAfresh() {
        storeLogin()
        // Log out in settings starts a ModuleActivity whose session loads the root URL of HOST.
        val settings = launch(SettingsActivity::class.java)
        tap(settings, "Log out")
        val logout = launchStarted(settings, ModuleActivity::class.java)
        val webView = logout.currentNavHostFragment.session.webView
        assertEquals("https://$HOST/", webView.url())

        // Once the page has loaded, the screen must ask it to remove this device, using the fixed
        // id.
        shadowOf(webView).webViewClient.onPageFinished(webView, webView.url())
        assertEquals("window.bridge.removeDevice('device-7');", shadowOf(webView).lastEvaluatedJavascript)

        // deletedDevice ends the session: the flag goes false, the membership id is removed, and
        // MainActivity starts with NEW_TASK and CLEAR_TASK.
        webView.post("""{"deletedDevice": "1"}""")
        idle()
        // The default of true makes this check fail unless false was actually stored.
        assertFalse(preferences().getBoolean("TXXUserLoggedIn", true))
        assertNull(preferences().getString("TXXMembershipId", null))
        val restart = started(logout, MainActivity::class.java)!!
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
    }
}
