package unnamed

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration

/** A divider between the comments. */
class CommentItemDecoration(context: Context) : DividerItemDecoration(context, VERTICAL)
