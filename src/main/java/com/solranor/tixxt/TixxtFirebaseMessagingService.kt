package com.solranor.tixxt

import android.Manifest
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.concurrent.atomic.AtomicInteger

class TixxtFirebaseMessagingService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        val notificationData = message.data
        // "title" and "body" come from the data payload, else from the message's notification.
        val title: String? = notificationData.get("title") ?: message.notification?.title

        val body = notificationData["body"] ?: message.notification?.body

        System.out.println("GOT A NOTIFICATION $notificationData")
        val extras = Bundle()

        // Iterate over the data map and add entries to extras
        for ((key, value) in message.data) {
            // Every data entry is copied so MainActivity can read the whole payload from the
            // intent.
            extras.putString(key, value)
        }

        val intent = Intent(this, MainActivity::class.java).apply {
            // Clears any existing task, so a tap always starts a fresh MainActivity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtras(extras)
        }

        // Each message gets its own request code, so every notification keeps its own extras.
        val pendingIntent = PendingIntent.getActivity(
            this, generateUniqueId(), intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder =
            NotificationCompat.Builder(this, "android-notification-channel").setSmallIcon(R.drawable.ic_stat_ic_notification).setContentTitle(title).setContentText(body).setContentIntent(pendingIntent).setExtras(extras).setPriority(NotificationCompat.PRIORITY_DEFAULT).setAutoCancel(true)

        // If POST_NOTIFICATIONS is not granted, the message is dropped without notice.
        with(NotificationManagerCompat.from(this)) {
            // notificationId is a unique int for each notification that you must define.
            if (ActivityCompat.checkSelfPermission(
                    this@TixxtFirebaseMessagingService, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            notify(generateUniqueId(), builder.build())
        }
    }
}

private val lastNotificationId = AtomicInteger((System.currentTimeMillis() / 1000).toInt())

/**
 * A new id on every call, so a notification replaces none posted before it.
 */
fun generateUniqueId(): Int = lastNotificationId.incrementAndGet()
