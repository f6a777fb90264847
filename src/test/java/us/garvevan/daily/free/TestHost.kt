package us.garvevan.daily.free

import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer

/** What Android does on the app's start that Robolectric leaves out, with the stub servers up. */
object TestHost {
    fun start() {
        StubServer.start()
        StubServer.reset()
        // Material's SnackbarManager is static and outlives a test: a new snackbar would wait behind
        // a live one of an earlier test's screen, which a new process does not have
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null)
        // a new process has no screens of earlier tests for a night mode change to recreate
        ReflectionHelpers.getStaticField<MutableCollection<*>>(AppCompatDelegate::class.java, "sActivityDelegates").clear()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        FirebaseApp.clearInstancesForTest()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "us.garvevan.daily.free.firebaseinitprovider")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "us.garvevan.daily.free.com.squareup.picasso")
    }

    /** Runs the main looper until the condition holds, while background work (network) goes on. */
    fun idleUntil(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("Timed out")
    }
}
