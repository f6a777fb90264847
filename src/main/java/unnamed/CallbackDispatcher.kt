package unnamed

import android.animation.Animator
import android.content.ClipData
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View

import androidx.preference.EditTextPreference
import androidx.preference.Preference

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import com.google.android.material.animation.AnimatableView
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.google.android.material.canvas.CanvasCompat
import com.google.android.material.carousel.MaskableFrameLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.search.SearchBar

import java.io.Serializable

// One callback object shared by several call sites; `kind` selects the behaviour where an interface is used by more than one of them.
class CallbackDispatcher(
    @JvmField val target: Any,
    @JvmField val kind: Int
) : PreferenceChangeListener, CanvasCompat.CanvasOperation, TouchExplorationListener, ViewCommand,
    AnimatableView.Listener, SynchronizationGuard.CriticalSection<Any?> {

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
            editTextPreference.y(text)
        }
        editTextPreference.v(text)
    }

    fun commitContent(inputContent: InputContent, flags: Int, opts: Bundle?): Boolean {
        val sdkInt = Build.VERSION.SDK_INT
        var extras: Bundle? = opts
        // Bit 1 is InputConnection's read-URI permission grant flag. If the grant fails, false is
        // returned and nothing is inserted.
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                (inputContent.impl as InputContentImpl).requestPermission()
            } catch (e: Exception) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentInfo = (inputContent.impl as InputContentImpl).getInputContentInfo() as Parcelable
            // The bundle is copied so the caller's opts is not changed by the added key.
            extras = if (extras == null) {
                Bundle()
            } else {
                Bundle(extras)
            }
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val info = inputContent.impl as InputContentImpl
        val clip = ClipData(info.getDescription(), ClipData.Item(info.getContentUri()))
        val builder: ContentBuilder
        // From API 31 the platform content type is used. Source 2 is the input-method source in
        // both paths.
        if (sdkInt >= 31) {
            builder = InputContent(clip, 2)
        } else {
            val compatBuilder = ContentBuilderImpl()
            builder = compatBuilder
            compatBuilder.clip = clip
            compatBuilder.source = 2
        }
        builder.setLinkUri(info.getLinkUri())
        builder.setExtras(extras)
        val payload = builder.build()
        // performReceiveContent returns what the receiver did not consume, so null means
        // everything was taken.
        return ViewSupport.performReceiveContent(target as ContentReceiverView, payload) == null
    }

    override fun execute(): Any? {
        // Any kind other than 7, 8 or 9 falls to WorkInitializer.
        when (kind) {
            7 -> {
                return (target as EventStore).cleanUp()
            }
            8 -> {
                return (target as ClientHealthMetricsStore).loadClientMetrics()
            }
            9 -> {
                return Uploader.c(target as Uploader)
            }
            else -> {
                return WorkInitializer.a(target as WorkInitializer)
            }
        }
    }

    override fun onAnimationEnd() {
        (target as Animator).start()
    }

    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        SearchBar.p(target as SearchBar, enabled)
    }

    override fun perform(view: View, arguments: ViewCommandArguments?): Boolean {
        return BottomSheetDragHandleView.c(target as BottomSheetDragHandleView, view)
    }

    override fun run(canvas: Canvas) {
        // Any kind other than 2 draws through NavigationView.
        when (kind) {
            2 -> {
                MaskableFrameLayout.b(target as MaskableFrameLayout, canvas)
            }
            else -> {
                NavigationView.a(target as NavigationView, canvas)
            }
        }
    }
}
