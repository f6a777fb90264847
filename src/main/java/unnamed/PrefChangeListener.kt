package unnamed

import android.app.Activity
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.EditTextPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.viewpager.widget.ViewPager
import us.garvevan.daily.free.MainActivity
import us.garvevan.daily.free.R

/**
 * Shows a preference change on the screen that registered it: kind 0 the main screen (night mode,
 * start tab, text size), kind 1 the settings screen (night mode, and the name, cut by
 * CallbackDispatcher).
 */
class PrefChangeListener(val owner: Activity, val kind: Int) : SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onSharedPreferenceChanged(prefs: SharedPreferences, key: String?) {
        when (key) {
            "dark_mode" -> AppCompatDelegate.setDefaultNightMode(if (prefs.getBoolean(key, false)) 2 else 1)
            "column" -> if (kind == 0)
                owner.findViewById<ViewPager>(R.id.view_pager).currentItem = (prefs.getString(key, "4") ?: "4").toInt()
            "txtSize" -> if (kind == 0) (owner as MainActivity).newsAdapter.notifyDataSetChanged()
            "pname" -> if (kind == 1) {
                val fragment = (owner as AppCompatActivity).supportFragmentManager.findFragmentById(R.id.settings)
                val name = (fragment as? PreferenceFragmentCompat)?.findPreference<EditTextPreference>(key)
                if (name != null) CallbackDispatcher(name, 0).onPreferenceChange(name, prefs.getString(key, ""))
            }
        }
    }
}
