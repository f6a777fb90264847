package unnamed

import androidx.preference.Preference
import java.io.Serializable

/** Told the new value of a preference. */
interface PreferenceChangeListener {
    fun onPreferenceChange(preference: Preference, value: Serializable?)
}

/** Told the new value of a preference. */
interface PreferenceChangeHandler {
    fun onPreferenceChange(preference: Preference, value: Serializable?)
}

/** Something that can be let go of. */
interface Disposable {
    fun dispose()
}

interface Cancellable {
    fun cancel()
}

/** Work that runs once something is let go of. */
fun interface CleanupTask {
    fun run()
}
