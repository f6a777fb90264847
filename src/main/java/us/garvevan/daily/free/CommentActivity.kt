/*
 * Shows the comments for the "_url" extra passed in the launching intent and lets the user post
 * new ones. onCreate builds the view binding and an adapter over an initially empty list, then
 * starts loadComments in the lifecycle scope. loadComments runs CommentLoader on the IO dispatcher
 * and either fills the adapter or shows a retry snackbar. postComment sends a PostCommentRequest
 * on the IO dispatcher and reacts to the returned "action": it inserts a new comment, attaches a
 * reply to the selected item, or shows a confirmation. A terms dialog appears whenever the "tac"
 * preference is not yet true.
 */
package us.garvevan.daily.free

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityCommentBinding
import unnamed.BaseActivity
import unnamed.CommentAdapter
import unnamed.CommentCallback
import unnamed.CommentItemDecoration
import unnamed.CommentLoader
import unnamed.DialogClickListener
import unnamed.IconClickListener
import unnamed.PostCommentRequest
import unnamed.PreferencesProvider
import unnamed.SnackbarActionListener
import unnamed.TouchClickListener
import us.garvevan.daily.free.model.CommentItem

@Suppress("DEPRECATION", "RedundantSuspendModifier")
class CommentActivity : BaseActivity(), CommentCallback {

    lateinit var commentAdapter: CommentAdapter
    lateinit var url: String
    /**
     * Built on first access, which happens in onCreate when the "tac" flag is read.
     */
    val preferencesLazy =
        lazy(PreferencesProvider(this, 1))
    override lateinit var binding: ActivityCommentBinding
    override var flag = false

    fun getPreferences(): SharedPreferences {
        return this.preferencesLazy.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCommentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)
        val extras = this.intent.extras
        // Falls back to an empty string when there are no extras or the "_url" key is missing, and
        // loadComments then runs with that value.
        url = if (extras != null) extras.getString("_url") ?: "" else ""
        val comments = ArrayList<CommentItem>()
        // The list starts empty, and loadComments later replaces its contents through
        // commentAdapter.items.
        commentAdapter = CommentAdapter(comments, this)
        val commentDecorator = CommentItemDecoration(this)
        binding.recyclerView.addItemDecoration(commentDecorator)
        binding.recyclerView.adapter = commentAdapter
        // lifecycleScope runs on the main thread and is cancelled with the activity, so
        // loadComments can touch views once its IO work returns.
        lifecycleScope.launch {
            loadComments(url)
        }
        binding.commentEditText.let {
            val sendIcon = ResourcesCompat.getDrawable(
                it.context.resources,
                R.drawable.ic_send,
                null
            )
            // compoundDrawables are ordered left, top, right, bottom, so indexes 0, 1 and 3 are
            // kept and only the right slot gets the send icon.
            val compoundDrawables = it.compoundDrawables
            it.setCompoundDrawablesWithIntrinsicBounds(
                compoundDrawables[0],
                compoundDrawables[1],
                sendIcon,
                compoundDrawables[3]
            )
        }
        binding.commentEditText.setIconClickListener(IconClickListener(this) {
            // The text is trimmed, so whitespace-only input becomes empty and nothing is posted.
            val comment = binding.commentEditText.text.toString().trim()
            if (comment.isNotEmpty()) {
                lifecycleScope.launch {
                    postComment(comment, "")
                }
            }
        })
        binding.recyclerView.setOnTouchListener(TouchClickListener(this, 1))

        // Ask for the terms and conditions until they have been accepted
        if (!getPreferences().getBoolean("tac", false)) {
            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setTitle("Terms and Conditions")
            alertDialogBuilder.setMessage("Click to accept terms and conditions")
            // All three buttons share DialogClickListener and differ only by the index 0, 1 or 2.
            alertDialogBuilder.setPositiveButton("Accept", DialogClickListener(this, 0))

            alertDialogBuilder.setNeutralButton("Read & Accept", DialogClickListener(this, 1))

            alertDialogBuilder.setNegativeButton("Cancel", DialogClickListener(this, 2))
            alertDialogBuilder.show()
        }
    }

    override suspend fun postComment(comment: String, parentId: String, action: String) {
        // A null result from the request falls through to the generic error branch below.
        val result = withContext(Dispatchers.IO) { PostCommentRequest(comment, this@CommentActivity, parentId, action) }
        // Success needs the "success" key present and true, because optBoolean returns false for a
        // missing or non-boolean value.
        if (result != null && result.has("success") && result.optBoolean("success", false)) {
            // A missing "action" defaults to "comment", which matches no branch, so that success,
            // like any unknown action, shows nothing.
            when (result.optString("action", "comment")) {
                "post" -> {
                    // The input is cleared only after a confirmed "post", so a failed post keeps
                    // the typed text for another try.
                    binding.commentEditText.clearFocus()
                    binding.commentEditText.setText(null)
                    val comment = result.optJSONObject("comment")
                    if (comment != null && comment.has("pi")) {
                        // A reply is attached to the item at commentAdapter.selectedPosition. It is shown
                        // only if that item's commentId equals the returned "pi"; otherwise the
                        // successful reply is not displayed.
                        val parentComment = commentAdapter.items[commentAdapter.selectedPosition]
                        // optInt returns 0 when "pi" is not a number, so such a reply is attached
                        // only if the selected item's id is 0.
                        if (parentComment.commentId == comment.optInt("pi")) {
                            parentComment.unShiftReply(CommentItem(comment))
                            commentAdapter.notifyItemChanged(commentAdapter.selectedPosition)
                        }
                    } else if (comment != null){
                        // A top-level comment goes to index 0, and scrolling there makes the
                        // newest comment visible.
                        commentAdapter.items.add(0, CommentItem(comment))
                        commentAdapter.notifyItemInserted(0)
                        binding.recyclerView.scrollToPosition(0)
                    }
                    val snackbar: Snackbar = Snackbar.make(binding.recyclerView, R.string.post_ok, Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                "block" -> {
                    val snackbar: Snackbar = Snackbar.make(binding.recyclerView, R.string.block, Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                "upvote" -> {
                    val snackbar: Snackbar = Snackbar.make(binding.recyclerView, R.string.upvote, Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
                "flag" -> {
                    val snackbar: Snackbar = Snackbar.make(binding.recyclerView, R.string.flag, Snackbar.LENGTH_SHORT)
                    snackbar.show()
                }
            }
        } else {
            // For example, a null result or one without "errDescription" shows the generic
            // message; otherwise the server's description is shown.
            var message = resources.getString(R.string.generic_error)
            if (result != null && result.has("errDescription")) {
                message = result.optString("errDescription", message)
            }
            val snackbar: Snackbar = Snackbar.make(binding.recyclerView, message, Snackbar.LENGTH_SHORT)
            snackbar.show()
        }
    }

    suspend fun loadComments(url: String) {
        // The loader's result is cast to a nullable list: null marks a failed load, and an empty
        // list means there are no comments.
        val comments = withContext(Dispatchers.IO) { CommentLoader(url, this@CommentActivity, null).invoke(this, null) as List<CommentItem>? }
        if (comments == null) {
            // Indefinite length keeps the retry action on screen until the user acts. Index 0 is
            // used after a failed load, and index 1 when the list is empty.
            val snackbar: Snackbar = Snackbar.make(binding.recyclerView, R.string.no_news, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.retry, SnackbarActionListener(snackbar, 0))
            snackbar.show()
        } else if (comments.isEmpty()) {
            val snackbar: Snackbar =
                Snackbar.make(binding.recyclerView, R.string.no_comments, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction(R.string.retry, SnackbarActionListener(snackbar, 1))
            snackbar.show()
        } else {
            // Clearing before addAll replaces the contents rather than appending, and
            // notifyDataSetChanged redraws the whole list.
            commentAdapter.items.clear()
            commentAdapter.items.addAll(comments)
            commentAdapter.notifyDataSetChanged()
        }
        // The progress bar is hidden in all three outcomes, including a failed load.
        binding.progressBar.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
