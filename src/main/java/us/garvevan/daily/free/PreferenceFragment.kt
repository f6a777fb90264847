package us.garvevan.daily.free

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import unnamed.AppInfo
import unnamed.BasePreferenceFragment
import unnamed.PrefInflater

class PreferenceFragment : BasePreferenceFragment() {
    override fun onCreatePreferences(rootKey: String?) {
        // prefsManager is null until super.onCreate has run.
        val prefManager = prefsManager ?: throw RuntimeException("This should be called after super.onCreate.")

        val context = requireContext()
        // With noCommit on, defaults written during inflation collect in one editor, applied once
        // below before the flag is reset.
        prefManager.noCommit = true

        val parser = PrefInflater(context, prefManager)
        val xml = context.resources.getXml(R.xml.preferences)
        // The XML parser is closed even if inflation throws.
        val group = try {
            parser.inflate(xml)
        } finally {
            xml.close()
        }
        val prefsScreen = group as PreferenceScreen
        prefsScreen.k(prefManager)
        prefManager.editor?.apply()
        prefManager.noCommit = false

        var preference: Preference? = prefsScreen
        // A rootKey selects a nested screen. It must name a PreferenceScreen, otherwise this
        // throws.
        if (rootKey != null) {
            preference = prefsScreen.y(rootKey)
            if (preference !is PreferenceScreen)
                throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
        }
        val newScreen = preference as PreferenceScreen
        val prefManager1 = prefsManager
        val prePrefsScreen = prefManager1.screen
        // Swaps only when the screen changed. Message 1 is queued only if none is pending, so
        // repeated calls do not stack it.
        if (newScreen !== prePrefsScreen) {
            prePrefsScreen?.n()
            prefManager1.screen = newScreen
            havePrefs = true
            if (initDone && !handler.hasMessages(1)) {
                handler.obtainMessage(1)
                    .sendToTarget()
            }
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        if (preference.q == "show_notification") {
            val intent =
                Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_CHANNEL_ID, getString(R.string.notification_channel_id))
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context?.packageName )
            startActivity(intent)
            return true
        }
        return super.onPreferenceTreeClick(preference)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Returning true from each change listener lets the new value be stored.
        val sound = prefsManager.screen?.y("sound") as? ListPreference
        sound?.let {
            it.v(it.z())
            it.i =
                Preference.OnPreferenceChangeListener { _, value ->
                    it.v("${it.z()} ($value)")
                    true
                }
        }

        val txtSize = findPreference("txtSize") as? ListPreference
        txtSize?.let {
            it.v(it.z())
            it.i =
                Preference.OnPreferenceChangeListener { _, value ->
                    it.v("${it.z()} ($value)")
                    true
                }
        }

        val column = findPreference("column") as? ListPreference
        column?.let {
            it.v(it.z())
            it.i =
                Preference.OnPreferenceChangeListener { _, value ->
                    it.v("${it.z()} ($value)")
                    true
                }
        }

        // Hard cast: "pname" must exist in preferences.xml as an EditTextPreference, or this
        // throws.
        val pName: EditTextPreference = findPreference("pname") as EditTextPreference
        pName.let {
            it.v(it.Y)
            it.i =
                Preference.OnPreferenceChangeListener { _, value ->
                    it.v("${it.Y} ($value)")
                    true
                }
        }

        // Returning true marks the click as handled.
        findPreference("terms_launch")?.j = Preference.OnPreferenceClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("http://docs.example/article/terms-and-conditions.html"))
            )
            true
        }

        findPreference("app_breaking")?.j = Preference.OnPreferenceClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.example.breaking"))
            )
            true
        }

        findPreference("app_conservative")?.j = Preference.OnPreferenceClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.example.conservative"))
            )
            true
        }

        findPreference("app_rate")?.j = Preference.OnPreferenceClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=us.garvevan.daily"))
            )
            true
        }

        findPreference("app_feedback")?.j = Preference.OnPreferenceClickListener {
            startActivity(
                   Intent(Intent.ACTION_VIEW)
                       .setData(Uri.parse("https://feed.example/daily-landing/contact.html"))
               )
            true
        }

        findPreference("app_version")?.let {
            it.v(AppInfo.versionName(requireContext()))
        }
    }
}
