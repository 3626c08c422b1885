/*
 * Feeds FCM data messages directly to onMessageReceived of TixxtFirebaseMessagingService under
 * Robolectric. The tests then inspect what the notification manager's shadow records: titles,
 * texts, channel, and the intent each notification opens. They also check that nothing is posted
 * without the permission.
 */
package com.solranor.tixxt

import android.Manifest
import android.app.NotificationManager
import android.content.Context

import com.google.firebase.messaging.RemoteMessage

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Each call sets up a new service instance. The given pairs become the message's data map.
     */
    private fun receive(vararg data: Pair<String, String>) =
        Robolectric.setupService(TixxtFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage.Builder("sender@fcm").setData(mapOf(*data)).build())

    @Test
    fun eachMessageGetsANotificationThatOpensTheApp() {
        // POST_NOTIFICATIONS is granted first, since without it nothing is posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        receive("title" to "T1", "body" to "B1", "related_entity" to """{"type":"Message"}""")
        receive("title" to "T2", "body" to "B2")

        // android.title and android.text are the keys behind Notification.EXTRA_TITLE and
        // EXTRA_TEXT. Sorting by title makes the check independent of posting order, giving T1
        // before T2.
        val posted = notifications.allNotifications.sortedBy { it.extras.getString("android.title") }
        assertEquals(listOf("T1", "T2"), posted.map { it.extras.getString("android.title") })
        assertEquals(listOf("B1", "B2"), posted.map { it.extras.getString("android.text") })
        // Both notifications go on the channel that MainActivity creates.
        assertEquals(listOf("android-notification-channel"), posted.map { it.channelId }.distinct())
        val intents = posted.map { shadowOf(it.contentIntent).savedIntent }
        assertEquals(listOf(MainActivity::class.java.name), intents.map { it.component!!.className }.distinct())
        // The message data reaches the opening intent as extras: related_entity for the first
        // message and title for the second.
        assertEquals("""{"type":"Message"}""", intents[0].getStringExtra("related_entity"))
        assertEquals("T2", intents[1].getStringExtra("title"))
        // Android hands out one PendingIntent, with the latest extras, for equal request codes
        assertEquals(2, posted.map { shadowOf(it.contentIntent).requestCode }.distinct().size)
    }

    @Test
    fun messageWithoutTitleOrBodyDataIsPosted() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        receive("body" to "B1")
        // A message with only a body still posts exactly one notification, with that body as its
        // text.
        assertEquals("B1", notifications.allNotifications.single().extras.getString("android.text"))
    }

    @Test
    fun withoutThePermissionNothingIsPosted() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        receive("title" to "T1", "body" to "B1")
        assertEquals(0, notifications.allNotifications.size)
    }
}
