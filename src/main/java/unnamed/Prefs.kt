package unnamed

import android.content.Context
import android.content.SharedPreferences

/** The default preferences file, the one the settings screen writes. */
object PrefManager {
    @JvmStatic
    fun defaultPrefsName(context: Context): String = context.packageName + "_preferences"
}

/** Opens the default preferences for an activity; kind tells the screen that asks. */
class PreferencesProvider(val context: Context, val kind: Int) : () -> SharedPreferences {
    override fun invoke(): SharedPreferences =
        context.getSharedPreferences(PrefManager.defaultPrefsName(context), Context.MODE_PRIVATE)
}
