/*
 * Robolectric tests of MessagingService. receive() feeds it a RemoteMessage carrying only data
 * pairs, and the tests read what NotificationManager then holds through Robolectric's shadow. The
 * t and u values arrive URL-encoded, i picks the notification id, and the m_notify preference
 * turns posting off. onNewToken is checked for the channel it creates and the fcm_done flag it
 * stores.
 */
package us.garvevan.daily.free

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    /**
     * Lazy, so that TestHost.start runs first, once per test, when the service is first used.
     */
    private val service by lazy {
        TestHost.start()
        Robolectric.buildService(MessagingService::class.java).create().get()
    }
    private val manager get() = service.getSystemService(NotificationManager::class.java)
    /**
     * The default preferences file of this package, the one
     * PreferenceManager.getDefaultSharedPreferences reads.
     */
    private val prefs get() = service.getSharedPreferences("us.garvevan.daily.free_preferences", 0)

    private fun receive(vararg data: Pair<String, String>) =
        service.onMessageReceived(RemoteMessage.Builder("x@fcm.googleapis.com").apply { data.forEach { addData(it.first, it.second) } }.build())

    private fun text(id: Int) = shadowOf(manager).getNotification(id)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    /** A message posts notification i on the app's channel; its tap opens the article over MainActivity. */
    @Test
    fun postsNotification() {
        // Worked decoding: Big+news%21 becomes Big news!, with + giving a space and %21 the
        // exclamation mark.
        receive("t" to "Big+news%21", "u" to "https%3A%2F%2Fnews.example%2Fa", "i" to "7")
        val n = shadowOf(manager).getNotification(7)
        assertEquals("daily_news", n.channelId)
        assertEquals("Liberty Daily", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Big news!", text(7))
        assertEquals(R.drawable.ic_stat_name, n.smallIcon.resId)
        assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
        // MainActivity comes first in the stack, so Back from the article reaches the list.
        val (main, article) = shadowOf(n.contentIntent).savedIntents
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals(ArticleActivity::class.java.name, article.component?.className)
        assertEquals("https://news.example/a", article.getStringExtra("_url"))
        assertEquals("Big news!", article.getStringExtra("_title"))
        assertTrue(article.getBooleanExtra("NOTIFICATION", false))
        assertEquals(0, article.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK) // Back reaches the list
        receive("t" to "Other", "u" to "https%3A%2F%2Fnews.example%2Fb", "i" to "8")
        // A second message under id 8 must leave the first notification's tap target on the first
        // URL.
        assertEquals("https://news.example/a", shadowOf(n.contentIntent).savedIntents[1].getStringExtra("_url"))
    }

    /** A missing or non-numeric i posts as 1; with `m_notify` off nothing is posted. */
    @Test
    fun idAndOptOut() {
        receive("t" to "A", "i" to "x")
        assertEquals("A", text(1))
        receive("t" to "B")
        assertEquals("B", text(1))
        // Both messages went to id 1, so B replaced A and one notification stays.
        assertEquals(1, shadowOf(manager).size())
        prefs.edit().putBoolean("m_notify", false).commit()
        receive("t" to "C", "i" to "9")
        assertNull(text(9))
    }

    /** A new token creates the missing channel with high importance and stores `fcm_done`; an existing channel stays. */
    @Test
    fun newToken() {
        service.onNewToken("token")
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("daily_news").importance)
        assertTrue(prefs.getBoolean("fcm_done", false))
        manager.deleteNotificationChannel("daily_news")
        // A low-importance channel named Mine replaces the service's one, and the next token must
        // leave it as it is.
        manager.createNotificationChannel(NotificationChannel("daily_news", "Mine", NotificationManager.IMPORTANCE_LOW))
        service.onNewToken("token2")
        assertEquals("Mine", manager.getNotificationChannel("daily_news").name)
    }
}
