package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import us.garvevan.daily.free.ArticleActivity
import us.garvevan.daily.free.CommentActivity
import us.garvevan.daily.free.R

/**
 * Kind 0 opens a link, and kind 1 dismisses the comment input. Any other kind leaves the touch
 * unconsumed.
 */
class TouchClickListener(val owner: KeyEvent.Callback, val kind: Int) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean = when(kind) {
        0 -> { if (event.action == MotionEvent.ACTION_UP) with(owner as ArticleActivity) {
            startActivity(
                Intent(Intent.ACTION_VIEW).also {
                    it.data = Uri.parse("https://news.example/?ref=liberty&os=android")
                }
            ) }
            // Returning false leaves the touch unconsumed, so the view still processes it
            // normally.
            false
        }
        1 -> { (owner as CommentActivity).apply {
            binding.commentEditText.clearFocus()
            flag = false
            binding.commentEditText.setHint(R.string.add_a_comment_here)
            // The keyboard is hidden using the comment list's window token.
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                binding.recyclerView.windowToken, 0
            )
        }
            false
        }
        // The search view that other kinds served is not in this app: the touch is left unconsumed.
        else -> false
    }
}
