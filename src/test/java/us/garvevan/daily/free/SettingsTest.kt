/*
 * Robolectric tests of the PreferenceFragment inside SettingsActivity. Each test gets a new class
 * instance, and so a fresh TestHost and activity. The screen getter looks the fragment up on every
 * use, so it still works after the activity is recreated. Preferences are driven through
 * callChangeListener, performClick or their setters. The tests read summaries, stored values,
 * started intents, night mode and the media players that were created.
 */
package us.garvevan.daily.free

import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val controller = TestHost.start().let { Robolectric.buildActivity(SettingsActivity::class.java).setup() }
    private val activity get() = controller.get()
    private val screen get() = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragment
    /**
     * The !! makes a missing key fail the test at once.
     */
    private fun <T : Preference> pref(key: String) = screen.findPreference<T>(key)!!

    /** The screen lists the preferences with their summaries. */
    @Test
    fun showsPreferences() {
        assertEquals(22, screen.listView.adapter!!.itemCount)
        assertEquals(listOf("Default", "Medium", "All", "Anonymous", "1.0"),
            listOf("sound", "txtSize", "column", "pname", "app_version").map { pref<Preference>(it).summary })
    }

    /** A change shows "<entry> (<new value>)", and the stored value keeps the screen up. */
    @Test
    fun changeShowsNewValue() {
        for ((key, value) in listOf("txtSize" to "4", "column" to "1", "sound" to "siren")) {
            val list = pref<ListPreference>(key)
            val entry = list.entry
            // Runs the screen's listener as a user pick would and stores the value only when the
            // listener accepts it. The summary must combine the entry shown before, such as
            // Medium, with the new value, giving Medium (4).
            if (list.callChangeListener(value)) list.value = value
            assertEquals("$entry ($value)", list.summary)
        }
        // Only the listener runs here and nothing is stored, yet the summary already shows the
        // typed name.
        pref<EditTextPreference>("pname").callChangeListener("Bob")
        assertEquals("Anonymous (Bob)", pref<Preference>("pname").summary)
    }

    /** The about entries open their pages, notification entries the channel's settings. */
    @Test
    fun opensPages() {
        val pages = mapOf("terms_launch" to "http://docs.example/article/terms-and-conditions.html",
            "app_breaking" to "market://details?id=com.example.breaking",
            "app_conservative" to "market://details?id=com.example.conservative",
            "app_rate" to "market://details?id=us.garvevan.daily",
            "app_feedback" to "https://feed.example/daily-landing/contact.html")
        for ((key, url) in pages) {
            pref<Preference>(key).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to Uri.parse(url), intent.action to intent.data)
        }
        // onNewToken creates the daily_news channel, so the channel named in the intents below
        // exists.
        Robolectric.buildService(MessagingService::class.java).create().get().onNewToken("token")
        val channels = activity.getSystemService(NotificationManager::class.java)
        pref<Preference>("show_notification").performClick()
        // The test expects exactly one Button beside the toolbar, and single() fails otherwise.
        // Together with the click above it should start the two intents read below.
        val root = activity.findViewById<View>(R.id.toolbar).parent as ViewGroup
        (0 until root.childCount).map(root::getChildAt).filterIsInstance<Button>().single().performClick()
        repeat(2) {
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.action)
            assertEquals(activity.packageName, intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
            assertNotNull(channels.getNotificationChannel(intent.getStringExtra(Settings.EXTRA_CHANNEL_ID)))
        }
    }

    /** The dark mode switch applies night mode; the recreated screen still cuts the name. */
    @Test
    fun darkModeAppliesNightMode() {
        val before = AppCompatDelegate.getDefaultNightMode()
        try {
            pref<CheckBoxPreference>("dark_mode").performClick()
            assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
            // Lets the recreation that the night mode change started run before the name is set.
            shadowOf(Looper.getMainLooper()).idle()
            pref<EditTextPreference>("pname").text = "Abcdefghijklm"
            assertEquals("Abcdefghijkl", pref<EditTextPreference>("pname").text)
            pref<CheckBoxPreference>("dark_mode").performClick()
            assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        } finally {
            // Night mode is static, so it is put back whatever the test's outcome.
            AppCompatDelegate.setDefaultNightMode(before)
        }
    }

    /** Picking a sound plays it, and a long name is stored cut to 12 without splitting a character. */
    @Test
    fun soundPlaysAndNameIsCut() {
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every data source reports a duration of 100 ms and no preparation delay, so players can
        // be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        // Collects the players in the order they are created: bike's first, then the default
        // sound's.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        activity.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        for (value in listOf("bike", "default")) pref<ListPreference>("sound").callChangeListener(value)
        val bike = Uri.parse("android.resource://${activity.packageName}/${R.raw.bike}")
        assertEquals(listOf(bike, Settings.System.DEFAULT_NOTIFICATION_URI).map { DataSource.toDataSource(activity, it) to ShadowMediaPlayer.State.STARTED },
            players.map { it.dataSource to it.state })
        val name = pref<EditTextPreference>("pname")
        // The name is cut to 12 UTF-16 units. 12 letters stay as they are. 12 letters plus an
        // emoji, 14 units, lose the emoji. 11 letters, an emoji and z would be cut between the
        // emoji's two halves, so the whole emoji goes and 11 letters remain.
        for ((typed, stored) in listOf("Abcdefghijkl" to "Abcdefghijkl", "Abcdefghijkl\uD83D\uDE00" to "Abcdefghijkl", "Abcdefghijk\uD83D\uDE00z" to "Abcdefghijk")) {
            name.text = typed
            // The field text, the summary and the stored preference must all agree.
            assertEquals(listOf(stored, stored, stored),
                listOf(name.text, name.summary, screen.preferenceManager.sharedPreferences!!.getString("pname", null)))
        }
    }
}
