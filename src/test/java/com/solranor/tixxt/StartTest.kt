/*
 * Drives MainActivity's start-up under Robolectric. It checks three paths: a fresh start offers
 * adding a network, a logged-in user goes straight to login, and a branded package fetches its
 * network list from a MockWebServer. The branded tests build a NetworkSelectionFragment whose
 * context claims the branded package name, point the config URL preference at the server, and
 * install that package's info so its version can be read. They then call loadNetworks with the
 * activity as listener. Since OkHttp answers off the main thread, results are polled with waitFor
 * and then checked through stored preferences, the login web view's URL, started intents or the
 * error dialog.
 */
package com.solranor.tixxt

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a fresh server, which
     * stopServer shuts down afterwards.
     */
    private val server = MockWebServer()
    private val BRANDED = "com.solranor.tixxt.acme"

    @After
    fun stopServer() = server.shutdown()

    /**
     * The launcher intent with an explicit class name starts MainActivity the way the home screen
     * does.
     */
    private fun start(): MainActivity =
        launch(MainActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName("com.solranor.tixxt", MainActivity::class.java.name))

    /** The network choice as a branded package runs it, with its config request sent to server. */
    private fun branded(activity: MainActivity): NetworkSelectionFragment {
        preferences().edit().putString("TXXConfigURL", server.url("/api/mobile/config").toString()).apply()
        // Installing the package info lets the code read version 2.0 for the branded name, which
        // becomes the v parameter checked in loadBranded.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = BRANDED; versionName = "2.0" })
        // Only the package name is overridden and every other call goes through to the activity,
        // so the fragment sees the branded package together with the app's resources.
        return NetworkSelectionFragment(object : ContextWrapper(activity) {
            override fun getPackageName() = BRANDED
        })
    }

    /** loadNetworks of a branded package with MainActivity as its listener; no response: the server is down. */
    private fun loadBranded(activity: MainActivity, response: MockResponse?) {
        val networkSelection = branded(activity)
        // Shutting the server down makes the connection itself fail, so no request can be checked
        // afterwards.
        if (response != null) server.enqueue(response) else server.shutdown()
        networkSelection.loadNetworks(activity)
        // takeRequest blocks until the request arrives, so this also waits for loadNetworks to
        // have sent it with the package as b, its version name as v and the platform as p.
        if (response != null) assertEquals("/api/mobile/config?b=$BRANDED&v=2.0&p=android", server.takeRequest().path)
    }

    private fun network(name: String) = """{"name": "$name", "host": "$name.example.org"}"""

    @Test
    fun freshStartShowsAddNetworkAndAnAddedHostOpensLogin() {
        val activity = start()
        // Starting the app must have registered the notification channel.
        assertNotNull(NotificationManagerCompat.from(activity).getNotificationChannel("android-notification-channel"))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.networkList).visibility)

        tap(activity, "Add network")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The host is typed with spaces around it, and the stored value checked below shows that
        // they are trimmed.
        shownViews(dialog.window!!.decorView).filterIsInstance<EditText>().single().setText(" $HOST ")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals(HOST, preferences().getString("TXXHost", null))
        assertEquals("https://$HOST/", activity.webView("login").url())
        // The login web view must expose the native bridge under NATIVE_BRIDGE_NAME so that pages
        // can call it.
        assertNotNull(shadowOf(activity.webView("login")).getJavascriptInterface(NATIVE_BRIDGE_NAME))
    }

    @Test
    fun loggedInUserGoesStraightToLogin() {
        preferences().edit().putBoolean("TXXUserLoggedIn", true).putString("TXXHost", HOST).apply()
        val activity = start()
        assertEquals("https://$HOST/", activity.webView("login").url())
        branded(activity).loadNetworks(activity)
        // A logged-in user skips the network choice, so loadNetworks sends no request at all.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun brandedWithTwoNetworksListsThemAndATapOpensLogin() {
        val activity = start()
        loadBranded(activity, MockResponse().setBody("""{"stage": "live", "networks": [${network("one")}, ${network("two")}]}"""))
        // The test waits for the last entry to appear, then checks that the first one is shown
        // exactly once.
        waitFor { textViews(activity.window.decorView, "two").isNotEmpty() }
        assertEquals(1, textViews(activity.window.decorView, "one").size)

        tap(activity, "two")
        assertEquals("two.example.org", preferences().getString("TXXHost", null))
        assertEquals("https://two.example.org/", activity.webView("login").url())
    }

    @Test
    fun brandedWithOneNetworkAndAStreamOpensTheStream() {
        val activity = start()
        loadBranded(activity, MockResponse().setBody("""{"stage": "live", "networks": [${network("one")}],
            "contents": [{"type": "link", "host": "x", "slug": "no", "label": "No"},
                         {"type": "activitystream", "host": "x", "slug": "news", "label": "News"}]}"""))
        var stream: Intent? = null
        // started drains the recorded intents, so the match is kept in stream as soon as it is
        // found; a later call would return null.
        waitFor { started(activity, ModuleActivity::class.java)?.also { stream = it } != null }

        assertEquals("one.example.org", preferences().getString("TXXHost", null))
        val args = ModuleActivityArgs.fromBundle(stream!!.extras!!)
        // Of the two contents, only the activitystream entry opens the module, with its type,
        // label and slug as arguments; the link entry is passed over.
        assertEquals(ModuleActivityArgs("activitystream", "News", "news", null, null), args)
    }

    @Test
    fun brandedWithOneNetworkAndNoContentsOpensLogin() {
        val activity = start()
        loadBranded(activity, MockResponse().setBody("""{"stage": "live", "networks": [${network("one")}]}"""))
        // Login comes up as a PageSessionNavHostFragment, and waiting for it covers the response
        // arriving on OkHttp's thread.
        waitFor { activity.supportFragmentManager.fragments.any { it is PageSessionNavHostFragment } }
        assertEquals("https://one.example.org/", activity.webView("login").url())
    }

    private fun shownError(): String {
        // Only the error dialog is expected in these tests, so the latest dialog is read as that
        // error.
        waitFor { ShadowDialog.getLatestDialog() != null }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    @Test
    fun brandedRequestThatFailsShowsTheError() {
        loadBranded(start(), MockResponse().setResponseCode(500))
        assertEquals("Network load failed with code 500", shownError())
    }

    @Test
    fun brandedResponseWithoutANetworkShowsTheError() {
        val activity = start()
        // An empty body, non-JSON text and a list without networks must each end in an error
        // dialog.
        for (body in listOf("", "<html>", """{"stage": "live", "networks": []}""")) {
            // Without the reset, the previous round's dialog would satisfy shownError at once.
            ShadowDialog.reset()
            loadBranded(activity, MockResponse().setBody(body))
            assertTrue(shownError().isNotEmpty())
        }
    }

    @Test
    fun brandedRequestThatCannotConnectShowsTheError() {
        // With no response the server is shut, so the error comes from the failed connection.
        loadBranded(start(), null)
        assertTrue(shownError().isNotEmpty())
    }
}
