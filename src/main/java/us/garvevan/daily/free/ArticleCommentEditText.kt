/*
 * Treats touches near the right end of this comment field as presses on a send icon, and on
 * release posts the trimmed text as a comment. A press is tracked in iconPressed from an
 * ACTION_DOWN inside the hit zone until an ACTION_UP inside it; a release outside the zone or a
 * cancel clears it. The owning activity comes from the listener given to setIconClickListener and
 * supplies the page address, display name, reply flag and comment adapter. Touches outside the
 * zone fall through to normal EditText handling.
 */
package us.garvevan.daily.free

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.Snackbar

import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import unnamed.CommentPostCoroutine
import unnamed.IconClickListener
import unnamed.IconListener

class ArticleCommentEditText(context: Context, attrs: AttributeSet) : AppCompatEditText(context, attrs) {
    /**
     * Set only by an ACTION_DOWN inside the hit zone, so a release there without a matching press
     * does not send anything.
     */
    var iconPressed = false
    private var iconClickListener: IconListener? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val viewRight = width
        val paddingRight = compoundPaddingRight
        val x = event.x.toInt()
        when (event.action) {
            // The hit zone runs from 50 px left of the content's right edge to 50 px past the
            // view's own right edge. For example, width=1000 and compoundPaddingRight=80 give x from
            // 870 to 1050.
            MotionEvent.ACTION_DOWN -> if (x + 50 >= viewRight - paddingRight) {
                if (x <= viewRight + 50) {
                    iconPressed = true
                    return true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (x + 50 >= viewRight - paddingRight) {
                    if (x <= viewRight + 50) {
                        if (iconPressed) {
                            iconPressed = false
                            val listener = iconClickListener
                            if (listener != null) {
                                // The cast throws for any IconListener that is not an
                                // IconClickListener.
                                val activity = (listener as IconClickListener).owner
                                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                activity.binding.apply {
                                    // The keyboard is hidden and focus is cleared before the text
                                    // is read and checked.
                                    imm.hideSoftInputFromWindow(commentEditText.windowToken, 0)
                                    commentEditText.clearFocus()
                                    // Characters up to and including space are trimmed from both
                                    // ends. For example, " hello world " becomes 11 characters and
                                    // is posted. A result of 1 to 9 characters shows an error
                                    // snackbar, and an empty field sends nothing.
                                    val comment = commentEditText.text.toString().trim { it <= ' ' }
                                    if (comment.length >= 10) {
                                        // The payload starts with url and pn only. If adding
                                        // comment or pid throws a JSONException, that base payload
                                        // is posted without the comment.
                                        var payload = JSONObject()
                                            .put("url", activity.url)
                                            .put("pn", activity.getPreferences().getString("pname", "Anonymous"))
                                            .toString()
                                        try {
                                            val data = JSONObject(payload)
                                            data.put("comment", comment)
                                            // A reply carries the selected comment's id as pid, so
                                            // selectedPosition must index into items.
                                            if (activity.flag) {
                                                val position = activity.commentAdapter.selectedPosition
                                                val commentItem = activity.commentAdapter.items[position]
                                                val id = commentItem.commentId
                                                data.put("pid", id)
                                            }
                                            payload = data.toString()
                                        } catch (e: JSONException) {
                                            Log.w("LIBERTY", e)
                                        }
                                        // The post runs in a coroutine tied to the activity's
                                        // lifecycle.
                                        activity.lifecycleScope.launch {
                                            CommentPostCoroutine(activity, payload).run()
                                        }
                                    } else {
                                        if (comment.isNotEmpty()) {
                                            val mSnackbar = Snackbar.make(activity.binding.recyclerView, R.string.comment_err, Snackbar.LENGTH_SHORT)
                                            mSnackbar.view.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent))
                                            mSnackbar.show()
                                            return true
                                        }
                                    }
                                }
                            }
                            // A completed icon tap is consumed even when no listener is set.
                            return true
                        }
                    }
                }
                // A release outside the zone ends the press without sending, and the event is
                // passed on to the superclass.
                iconPressed = false
            }
            MotionEvent.ACTION_CANCEL -> iconPressed = false
        }
        return super.onTouchEvent(event)
    }

    fun setIconClickListener(iconClickListener: IconListener) {
        this.iconClickListener = iconClickListener
    }
}
