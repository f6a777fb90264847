/*
 * Shows the settings screen from R.xml.preferences and wires its entries. List and text
 * preferences show their current value as a summary and update it on change, the notification
 * entry opens the system settings for this app's channel, and several entries open web or store
 * pages through ACTION_VIEW intents.
 */
package us.garvevan.daily.free

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import unnamed.AppNetwork
import unnamed.MultiCallback

class PreferenceFragment : PreferenceFragmentCompat() {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Handled here and reported as consumed with true, so the default click handling is
        // skipped for this key; the intent names both the channel and this package.
        if (preference.key == "show_notification") {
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

        val sound = findPreference<ListPreference>("sound")
        sound?.let {
            // The listener runs before the new value is saved, so it.entry still gives the
            // previous label and the summary reads as that label followed by the new value in
            // parentheses.
            it.summary = it.entry
            it.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, value ->
                    MultiCallback(this, it, 0).onPreferenceChange(it, value as String?)
                    it.summary = "${it.entry} ($value)"
                    // Returning true lets the preference store the new value.
                    true
                }
        }

        val txtSize = findPreference<ListPreference>("txtSize")
        txtSize?.let {
            it.summary = it.entry
            it.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, value ->
                    it.summary = "${it.entry} ($value)"
                    true
                }
        }

        val column = findPreference<ListPreference>("column")
        column?.let {
            it.summary = it.entry
            it.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, value ->
                    it.summary = "${it.entry} ($value)"
                    true
                }
        }

        // The cast requires "pname" to be declared as an EditTextPreference in the XML.
        val pName: EditTextPreference = findPreference<Preference>("pname") as EditTextPreference
        pName.let {
            // it.text is also read before the change is saved, so the summary shows the old text
            // with the new value in parentheses.
            it.summary = it.text
            it.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, value ->
                    it.summary = "${it.text} ($value)"
                    true
                }
        }

        // Each link handler returns true to mark the click handled.
        findPreference<Preference>("terms_launch")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("http://docs.example/article/terms-and-conditions.html"))
            )
            true
        }

        findPreference<Preference>("app_breaking")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.example.breaking"))
            )
            true
        }

        findPreference<Preference>("app_conservative")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=com.example.conservative"))
            )
            true
        }

        findPreference<Preference>("app_rate")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivity(
                Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse("market://details?id=us.garvevan.daily"))
            )
            true
        }

        findPreference<Preference>("app_feedback")?.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            startActivity(
                   Intent(Intent.ACTION_VIEW)
                       .setData(Uri.parse("https://feed.example/daily-landing/contact.html"))
               )
            true
        }

        // The version summary is set once, when the view is created.
        findPreference<Preference>("app_version")?.let {
            it.summary = AppNetwork.getApplicationVersion(requireContext())
        }
    }
}
