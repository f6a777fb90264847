package unnamed

import androidx.preference.EditTextPreference
import androidx.preference.Preference

import java.io.Serializable

// One callback object shared by several call sites; `kind` selects the behaviour where an interface is used by more than one of them.
class CallbackDispatcher(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : PreferenceChangeListener {

    override fun onPreferenceChange(preference: Preference, value: Serializable?) {
        val editTextPreference = target as EditTextPreference
        var text = value as String
        if (text.length > 12) {
            // Cut to 12 characters without splitting a surrogate pair.
            val end = if (Character.isLowSurrogate(text[12])) 11 else 12
            // Math.min has no effect here because the length is already over 12. For a
            // 13-character value whose character 12 is a low surrogate, 11 characters are kept, so
            // the high surrogate at 11 is dropped with its pair.
            text = text.substring(0, Math.min(text.length, end))
            editTextPreference.text = text
        }
        editTextPreference.summary = text
    }
}
