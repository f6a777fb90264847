/*
 * Inflates the comments screen's layout and finds its toolbar, list, comment field and progress
 * bar by id, so the screen gets them together as one object.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import us.garvevan.daily.free.ArticleCommentEditText
import us.garvevan.daily.free.R

/** The views of the comments screen. */
class ActivityCommentBinding(
    val root: View,
    val toolbar: Toolbar,
    val recyclerView: RecyclerView,
    val commentEditText: ArticleCommentEditText,
    val progressBar: ProgressBar
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityCommentBinding {
            // No parent is passed, so the root comes back unattached, and the root's layout params
            // from the XML are not applied until it is added to a container.
            val root = inflater.inflate(R.layout.activity_comment, null, false)
            return ActivityCommentBinding(
                root, root.findViewById(R.id.toolbar), root.findViewById(R.id.recyclerView),
                root.findViewById(R.id.commentEditText), root.findViewById(R.id.progress_bar)
            )
        }
    }
}
