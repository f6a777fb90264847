/*
 * Shows each top-level comment as a row whose reply container is refilled, on every bind, with a
 * row for each reply. Every row, whether comment or reply, has an action button that opens a popup
 * menu. Reply sets the screen's reply flag and selectedPosition to the top-level comment, then
 * focuses the comment field. Copy puts the text on the clipboard. Flag, block and upvote are
 * posted through the screen's postComment in its lifecycle scope, with an empty comment and the
 * comment's id.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import us.garvevan.daily.free.R
import us.garvevan.daily.free.model.CommentItem

/** The comments, each with its replies beneath and the actions of menu comment_action. */
class CommentAdapter(val items: ArrayList<CommentItem>, val callback: CommentCallback) :
    RecyclerView.Adapter<CommentAdapter.Holder>() {
    /** The index of the comment being replied to. */
    var selectedPosition = 0

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false))

    override fun onBindViewHolder(holder: Holder, index: Int) {
        // A top-level comment is its own parent.
        bind(holder.itemView, items[index], items[index])
        val replies = holder.itemView.findViewById<LinearLayout>(R.id.comment_reply)
        // Holders are recycled, so reply views left from an earlier comment must be removed before
        // this comment's replies are added.
        replies.removeAllViews()
        items[index].replies?.forEach {
            val view = LayoutInflater.from(replies.context).inflate(R.layout.comment_item, replies, false)
            // Each reply gets its top-level comment as parent, so replying to a reply still
            // targets the top-level comment.
            bind(view, it, items[index])
            replies.addView(view)
        }
    }

    /** parent: the top-level comment that a reply goes to. */
    private fun bind(view: View, item: CommentItem, parent: CommentItem) {
        view.findViewById<TextView>(R.id.title).text = item.pseudonym
        view.findViewById<TextView>(R.id.comment_age).text = item.age
        view.findViewById<TextView>(R.id.comment_text).text = item.text
        view.findViewById<View>(R.id.comment_action).setOnClickListener { anchor ->
            val menu = PopupMenu(anchor.context, anchor)
            menu.inflate(R.menu.comment_action)
            menu.setOnMenuItemClickListener { onAction(it.itemId, item, parent, anchor.context) }
            menu.show()
        }
    }

    private fun onAction(id: Int, item: CommentItem, parent: CommentItem, context: Context): Boolean {
        when (id) {
            R.id.menu_reply -> {
                callback.flag = true
                // indexOf compares with equals and finds the first equal item; it gives -1 if the
                // parent is no longer in the list.
                selectedPosition = items.indexOf(parent)
                callback.binding.commentEditText.setHint(R.string.comment_reply_hint)
                callback.binding.commentEditText.requestFocus()
            }
            R.id.menu_copy -> (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText("comment", item.text))
            else -> {
                // Any other menu id falls through to upvote, so a menu entry without its own
                // branch here posts an upvote.
                val action = when (id) {
                    R.id.menu_flag -> "flag"
                    R.id.menu_block -> "block"
                    else -> "upvote"
                }
                // The post runs in the screen's lifecycle scope and is cancelled with it; the
                // comment text is empty and the action names what to do with commentId.
                callback.lifecycleScope.launch { callback.postComment("", item.commentId.toString(), action) }
            }
        }
        // Every item is reported as handled.
        return true
    }
}
