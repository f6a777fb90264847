package unnamed

import android.content.Context
import android.content.SharedPreferences
import okhttp3.OkHttpClient
import java.util.UUID

/** What the app tells its servers about itself, and the HTTP client it talks to them with. */
object AppNetwork {
    @JvmField
    val client = OkHttpClient()

    /** The install's id, made on first use and kept in the preferences. */
    @JvmStatic
    fun getUUID(prefs: SharedPreferences): String =
        prefs.getString("uuid", null) ?: UUID.randomUUID().toString().also { prefs.edit().putString("uuid", it).apply() }

    @JvmStatic
    fun getApplicationVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The X-U header: the install's id. */
    @JvmStatic
    fun userHeader(prefs: SharedPreferences): String = getUUID(prefs)

    /** What follows the app's name in the User-Agent header: its version. */
    @JvmStatic
    fun userAgentSuffix(context: Context): String = getApplicationVersion(context)
}
