/*
 * Walks the screens under Robolectric with a login stored before each test: the main screen and
 * its tabs, the more list, push entities, the pages list, settings and the module screen. Helpers
 * reach the main screen through a login report and tap rows by their text. They also return the
 * URL that the started ModuleActivity's session loads, so most checks compare a row with its URL
 * on HOST.
 */
package com.solranor.tixxt

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    @Before
    fun login() = storeLogin()

    /**
     * The default intent carries no extras; pass one with related_entity to start as a push would.
     */
    private fun mainScreen(intent: Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)): MainActivity {
        val activity = launch(MainActivity::class.java, intent)
        // The main screen exists only after the login session reports a login and the posted UI
        // work has run.
        activity.webView("login").post("""{"isLoggedIn": "true"}""")
        idle()
        return activity
    }

    private fun shows(activity: Activity, text: String) = textViews(activity.window.decorView, text).isNotEmpty()

    /** Taps the row and returns the URL that the module screen it opens loads. */
    private fun openedURL(from: Activity, row: String): String? {
        tap(from, row)
        // Launches the activity that the tap started, so each call checks the target of one row
        // only.
        return launchStarted(from, ModuleActivity::class.java).currentNavHostFragment.session.webView.url()
    }

    /**
     * setup drives the activity through create, start and resume. The controller is returned so
     * that a test can also recreate it.
     */
    private fun moduleController(type: String) = Robolectric.buildActivity(ModuleActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ModuleActivity::class.java)
            .putExtras(ModuleActivityArgs(type, "Title", null, null, null).toBundle())).setup()

    private fun module(type: String): ModuleActivity = moduleController(type).get().also { idle() }

    @Test
    fun mainScreenHasATabPerNavigationItem() {
        val activity = mainScreen()
        // Stream, Library and More are the labels of the three stored navigation items. The stream
        // tab loads its type as a path on HOST.
        assertTrue(listOf("Stream", "Library", "More").all { shows(activity, it) })
        assertEquals("https://$HOST/activitystreams", activity.webView("activitystreams").url())

        // The Library tab shows the pages list, where the row Alpha opens /pages/a.
        tap(activity, "Library")
        assertTrue(shows(activity, "Beta"))
        assertEquals("https://$HOST/pages/a", openedURL(activity, "Alpha"))
    }

    @Test
    fun moreListsModulesAndPagesAndOpensThem() {
        val activity = mainScreen()
        tap(activity, "More")
        assertTrue(shows(activity, "Modules") && shows(activity, "Pages"))
        // A row is the parent of its label, and a row without an icon hides the icon view with
        // GONE.
        val allPages = textViews(activity.window.decorView, "All pages").single().parent as View
        assertEquals(View.GONE, allPages.findViewById<ImageView>(R.id.itemIconImageView).visibility)

        assertEquals("https://$HOST/messages", openedURL(activity, "Messages"))
        assertEquals("https://$HOST/pages/b", openedURL(activity, "Beta"))
        // All pages and Settings start activities of their own rather than module screens.
        tap(activity, "All pages")
        assertNotNull(started(activity, PagesActivity::class.java))
        tap(activity, "Settings")
        assertNotNull(started(activity, SettingsActivity::class.java))

        // Counts are matched to rows by type: messages 2 shows "2", and settings 0 hides the
        // badge.
        activity.moreFragment()!!.setUnreads(JSONObject("""{"messages": 2, "settings": 0}"""))
        idle()
        assertEquals("2", badge(activity, "Messages").text.toString())
        // Rebinding a section keeps one separator decoration on its list
        assertEquals(1, (badge(activity, "Messages").parent.parent as RecyclerView).itemDecorationCount)
        assertEquals(View.GONE, badge(activity, "Settings").visibility)
    }

    @Test
    fun pushMessageEntityOpensItsModule() {
        // A Message entity must open the messages module with the title Messages and pass the
        // entity on unchanged as relatedEntity.
        val entity = """{"type": "Message"}"""
        val activity = mainScreen(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("related_entity", entity))
        val args = ModuleActivityArgs.fromBundle(started(activity, ModuleActivity::class.java)!!.extras!!)
        assertEquals(ModuleActivityArgs("messages", "Messages", null, entity, null), args)
    }

    @Test
    fun pagesListRedrawsAndOpensAPage() {
        // The controller is kept so that the activity can be closed at the end.
        val controller = Robolectric.buildActivity(PagesActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(shows(activity, "Alpha"))
        assertEquals("https://$HOST/pages/b", openedURL(activity, "Beta"))

        // Changing the stored TXXPages redraws the open list, so Gamma replaces Alpha with no
        // other step.
        preferences().edit().putString("TXXPages", """[{"name": "Gamma", "slug": "g"}]""").apply()
        idle()
        assertTrue(shows(activity, "Gamma") && !shows(activity, "Alpha"))

        // An empty array must show the empty text.
        preferences().edit().putString("TXXPages", "[]").apply()
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyTextView).visibility)

        // A closed list no longer follows the stored pages
        controller.pause().stop().destroy()
        // The test passes only if this write and the idle after the destroy raise nothing.
        preferences().edit().putString("TXXPages", PAGES).apply()
        idle()
    }

    @Test
    fun settingsShowsTheVersionAndOpensMemberPaths() {
        val activity = launch(SettingsActivity::class.java)
        assertEquals("Version 1.0.0", activity.findViewById<TextView>(R.id.versionTextView).text.toString())
        // The member paths contain the stored membership id 42: /edit, /settings/edit and /ignored
        // under /members/42.
        assertEquals("https://$HOST/members/42/edit", openedURL(activity, "Edit profile"))
        assertEquals("https://$HOST/members/42/settings/edit", openedURL(activity, "Notifications"))
        assertEquals("https://$HOST/members/42/ignored", openedURL(activity, "Hidden posts"))
    }

    @Test
    fun moduleScreenLoadsItsURLWithTheConfigColoursAndButtons() {
        // The stream module adds /all to its path, whereas the stream tab loads /activitystreams.
        val activity = module("activitystreams")
        val webView = activity.currentNavHostFragment.session.webView
        assertEquals("https://$HOST/activitystreams/all", webView.url())
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar background must be the stored config colour #112233.
        assertEquals(Color.parseColor("#112233"), (toolbar.background as ColorDrawable).color)

        // The drawer button must make the page call toggleUserbar, and the toolbar's single
        // ImageButton finishes the activity.
        activity.findViewById<View>(R.id.drawer_button).performClick()
        assertEquals("window.bridge.toggleUserbar();", shadowOf(webView).lastEvaluatedJavascript)
        shownViews(toolbar).filterIsInstance<ImageButton>().single().performClick()
        assertTrue(activity.isFinishing)

        // A module of type page has no drawer button.
        assertNull(module("page").findViewById(R.id.drawer_button))

        // A rotation recreates the screen with its session
        val rotated = moduleController("activitystreams").recreate().get()
        idle()
        // The rebuilt screen must load the same /activitystreams/all URL rather than come back
        // empty.
        assertEquals("https://$HOST/activitystreams/all", rotated.currentNavHostFragment.session.webView.url())
    }
}
