/*
 * Receives push messages and, when the "m_notify" preference is on (default true), shows each one
 * as a notification that opens the article screen on top of a fresh main screen. onMessageReceived
 * reads the title, id and URL from the data map, builds the notification on the channel named by
 * notification_channel_id, and posts it under the message id. onNewToken subscribes to a topic of
 * that same name, creates the channel on API 26 and later if absent, and records "fcm_done" in
 * preferences.
 */
package us.garvevan.daily.free

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.net.URLDecoder
import unnamed.PrefManager

class MessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        Log.d("LIBERTY", "Message Received")

        val data = remoteMessage.data
        // A title that fails to URL-decode is kept as received; a missing "t" leaves it null.
        val title = data["t"]
            ?.let {
                try {
                    URLDecoder.decode(it, "UTF-8")
                } catch (e: Exception) {
                    it
                }
            }
        // The id serves as both notification id and request code; a missing or non-decimal "i"
        // gives 1, so such messages replace one another. For example, "42" yields 42 and "x"
        // yields 1.
        val msgId: Int = try {
            data["i"]?.let { Integer.parseInt(it, 10) } ?: 1
        } catch (ex: Exception) {
            1
        }
        val url = data["u"]
            ?.let {
                try {
                    URLDecoder.decode(it, "UTF-8")
                } catch (e: Exception) {
                    it
                }
            }

        // Setting
        if (!getSharedPreferences(PrefManager.defaultPrefsName(this), Context.MODE_PRIVATE).getBoolean("m_notify", true)) {
            return
        }

        // Without a NotificationManager the message is dropped without a notification.
        val notifyManager =
            getSystemService(NOTIFICATION_SERVICE) as? NotificationManager
                ?: return

        val channelId = getString(R.string.notification_channel_id)

        val builder = NotificationCompat.Builder(this, channelId)
            .apply {
                setContentTitle(getString(R.string.app_name))
                setSmallIcon(R.drawable.ic_stat_name)
                setColor(0x13E2723)
                setTicker(title)
                setAutoCancel(true)
                setOnlyAlertOnce(true)
                setShowWhen(true)
                setContentText(title)
                setStyle(NotificationCompat.BigTextStyle().bigText(title))
                // Before API 26 there are no channels, so visibility and priority are set on the
                // notification itself; from 26 the channel's importance governs.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    setVisibility(Notification.VISIBILITY_PUBLIC)
                    setPriority(Notification.PRIORITY_HIGH)
                }
            }

        // Open article screen
        val articleIntent = Intent(this, ArticleActivity::class.java)
        val mainIntent = Intent(this, MainActivity::class.java)

        articleIntent.putExtra("_url", url)
        articleIntent.putExtra("_title", title)
        articleIntent.putExtra("NOTIFICATION", true)
        articleIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // FLAG_IMMUTABLE exists from API 23 and is required from API 31, so it is added whenever
        // available.
        val flags = (PendingIntent.FLAG_UPDATE_CURRENT
                or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_IMMUTABLE
        } else 0)

        val intents = arrayListOf(mainIntent, articleIntent)
        if (intents.isEmpty()) {
            throw IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent")
        }
        val intentArray = intents.toTypedArray()
        // The copy gets the flags without changing mainIntent; only the first intent carries
        // NEW_TASK, CLEAR_TASK and TASK_ON_HOME, so a tap replaces the task with MainActivity at
        // the bottom and ArticleActivity on top, and Back from the article lands on the main
        // screen.
        intentArray[0] = Intent(intentArray[0])
            .addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        or Intent.FLAG_ACTIVITY_TASK_ON_HOME
            )
        // The notification id is the request code, so each notification keeps its own
        // PendingIntent; FLAG_UPDATE_CURRENT updates only one that replaces the same id.
        val resultPendingIntent = PendingIntent.getActivities(this, msgId, intentArray, flags, null)

        // Update notification
        builder.setContentIntent(resultPendingIntent)
        val notification = builder.build()

        // Posting with an msgId already shown replaces that earlier notification.
        notifyManager.notify(msgId, notification)
    }

    override fun onNewToken(token: String) {
        Log.d("LIBERTY", "New token received")
        val channelId = getString(R.string.notification_channel_id)

        // The topic name is the channel id string, and the subscription is requested again for
        // every new token.
        FirebaseMessaging.getInstance().subscribeToTopic(channelId)

        // Create Channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The channel is created only when missing; an existing channel keeps the settings it
            // was created with, so the values below reach only new installs.
            if (notificationManager.getNotificationChannel(channelId) == null) {
                val channel = NotificationChannel(
                    channelId,
                    "Liberty-Daily",
                    NotificationManager.IMPORTANCE_HIGH
                )
                        .apply {
                            description = "Important News"
                            setShowBadge(true)
                            enableLights(true)
                            enableVibration(true)
                            lightColor = 0x13D271
                            val audioAttributes: AudioAttributes = AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                            setSound(Settings.System.DEFAULT_NOTIFICATION_URI, audioAttributes)
                            vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200)
                        }
                // Register the channel with the system
                notificationManager.createNotificationChannel(channel)
            }
        }

        // fcm_done is written once the subscription is requested, without waiting for it to
        // complete.
        getSharedPreferences(PrefManager.defaultPrefsName(this), Context.MODE_PRIVATE).edit().apply {
            putBoolean("fcm_done", true)
            apply()
        }
    }
}
