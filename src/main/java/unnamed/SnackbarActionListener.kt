/*
 * Reloads the comments of the screen that showed the snackbar.
 */
package unnamed

import android.content.ContextWrapper
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.launch
import us.garvevan.daily.free.CommentActivity

/** Retry on a comments screen: loads the comments again. */
class SnackbarActionListener(val snackbar: Snackbar, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        var context = snackbar.context
        // The snackbar's context may wrap the activity, so wrappers are unwrapped until the
        // CommentActivity is reached; a chain without one ends in a failed cast.
        while (context !is CommentActivity) context = (context as ContextWrapper).baseContext
        val activity: CommentActivity = context
        // Loading runs in the activity's lifecycle scope and is cancelled with it.
        activity.lifecycleScope.launch { activity.loadComments(activity.url) }
    }
}
