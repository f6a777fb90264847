/*
 * Tests CommentActivity against the stub comment server: the terms dialog, loading with replies
 * and moderation rules, retry, posting, replying, per-comment actions, error answers and touch
 * handling. server() talks to the stub directly with OkHttp, sending a GET with ?u= to list
 * comments or a POST with a JSON body to act, with X-U naming the user; seed() posts a comment and
 * returns its ci. launch() accepts the terms, starts the activity and idles until the progress bar
 * is gone, so tests seed the server before launching. Snackbar texts are collected by walking the
 * window's view tree.
 */
package us.garvevan.daily.free

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import stubserver.StubServer
import java.time.Duration
import com.google.android.material.R.id.snackbar_action
import com.google.android.material.R.id.snackbar_text

@RunWith(RobolectricTestRunner::class)
class CommentScreenTest {
    private val TERMS = "http://docs.example/article/terms-and-conditions.html"
    private val url = "https://news.example/a"
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The default preferences file, named after the package plus _preferences.
     */
    private val prefs = app.getSharedPreferences(app.packageName + "_preferences", 0)

    /**
     * The stub server must be running before server(), seed() or launch() are used.
     */
    @Before
    fun setUp() = TestHost.start()

    private fun server(body: String, user: String = "u"): JSONObject {
        // An empty body makes a GET that lists the comments of url; otherwise the body is POSTed
        // to the same path without a query.
        val b = Request.Builder().url("https://comments.example/comment" + if (body.isEmpty()) "?u=$url" else "")
            .header("X-U", user).apply { if (body.isNotEmpty()) post(body.toRequestBody()) }.build()
        return OkHttpClient().newCall(b).execute().use { JSONObject(it.body!!.string()) }
    }

    /**
     * pid is an empty string for a top-level comment and the parent's ci for a reply.
     */
    private fun seed(text: String, pid: Int = 0, pn: String = "Ann") =
        server("""{"url":"$url","pn":"$pn","comment":"$text","pid":"${if (pid > 0) pid else ""}"}""")
            .getJSONObject("comment").getInt("ci")

    private fun launch(): CommentActivity {
        prefs.edit().putBoolean("tac", true).commit()
        val a = Robolectric.buildActivity(CommentActivity::class.java, Intent().putExtra("_url", url)).setup().get()
        // Comments load asynchronously; the progress bar turning GONE marks the load as finished.
        TestHost.idleUntil { a.binding.progressBar.visibility == View.GONE }
        return a
    }

    private fun row(a: CommentActivity, i: Int): View = a.binding.recyclerView.getChildAt(i)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** The Snackbar texts now on screen, the newest last. */
    private fun snacks(a: CommentActivity): List<String> {
        // Lets the main looper run for 400 ms so that snackbar show and hide animations settle
        // before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        val out = ArrayList<String>()
        fun walk(v: View) {
            // A snackbar is recognised by the Material snackbar_text id anywhere under the decor
            // view.
            if (v.id == snackbar_text) out.add((v as TextView).text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
        return out
    }

    private fun type(a: CommentActivity, s: String) {
        val f = a.binding.commentEditText
        f.setText(s)
        // A down and up at x = width in the field's own coordinates tap its right edge, which
        // sends the text.
        for (act in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            f.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, f.width.toFloat(), 5f, 0))
    }

    /**
     * Idles until the newest snackbar shows the string with resource id s.
     */
    private fun shown(a: CommentActivity, s: Int) = TestHost.idleUntil { snacks(a).lastOrNull() == a.getString(s) }

    // Material keeps a snackbar that waits behind another only weakly: its answer shows on a clear screen
    private fun action(a: CommentActivity, i: Int, item: Int) {
        TestHost.idleUntil { snacks(a).isEmpty() }
        // Opens the row's action popup, then calls its listener directly with the chosen item.
        row(a, i).findViewById<View>(R.id.comment_action).performClick()
        val m = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(m).onMenuItemClickListener.onMenuItemClick(m.menu.findItem(item))
    }

    /** Terms are asked until accepted; Accept, Read & Accept, Cancel. */
    @Test
    fun terms() {
        // Clearing the preferences removes tac, so the terms dialog shows on launch; one of its
        // buttons is then pressed.
        fun answer(which: Int): CommentActivity {
            prefs.edit().clear().commit()
            val a = Robolectric.buildActivity(CommentActivity::class.java).setup().get()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            return a
        }
        // Cancel closes the screen and leaves tac unset.
        answer(AlertDialog.BUTTON_NEGATIVE).let { assertTrue(it.isFinishing) }
        assertFalse(prefs.getBoolean("tac", false))
        // Read & Accept opens the terms page and stores tac.
        answer(AlertDialog.BUTTON_NEUTRAL).let { assertEquals(TERMS, shadowOf(it).nextStartedActivity.dataString) }
        assertTrue(prefs.getBoolean("tac", false))
        // Accept stores tac without starting anything.
        answer(AlertDialog.BUTTON_POSITIVE).let { assertEquals(null, shadowOf(it).nextStartedActivity) }
        assertTrue(prefs.getBoolean("tac", false))
        // Once tac is stored, a new launch shows no dialog, so the latest dialog is still d.
        val d = ShadowDialog.getLatestDialog()
        Robolectric.buildActivity(CommentActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog() === d)
    }

    /** Comments load with their replies beneath, pseudonym, age and text; flagged ones hidden. */
    @Test
    fun load() {
        // Seeds a comment with a reply by Bob, then a second comment that is flagged straight
        // away.
        val first = seed("First comment here")
        seed("A reply to the first", first, "Bob")
        server("""{"action":"flag","pid":"${seed("Second comment here")}"}""")
        val a = launch()
        // The newer, flagged comment comes first and shows * HIDDEN *; its age reads 0 min. ago
        // because it was just made.
        assertEquals("* HIDDEN *", text(row(a, 0), R.id.comment_text))
        assertEquals("0 min. ago", text(row(a, 0), R.id.comment_age))
        assertEquals("First comment here", text(row(a, 1), R.id.comment_text))
        // Replies sit inside the parent row's comment_reply group rather than as rows of their
        // own.
        val reply = row(a, 1).findViewById<ViewGroup>(R.id.comment_reply).getChildAt(0)
        assertEquals("Bob", text(reply, R.id.title))
        assertEquals("A reply to the first", text(reply, R.id.comment_text))
    }

    /** The X-U header names the user whose blocks apply; moderation off shows flagged text. */
    @Test
    fun loadRules() {
        server("""{"action":"flag","pid":"${seed("Flagged but shown")}"}""")
        // The block is made as user me, and uuid me makes the activity send that X-U, so Mal's
        // comment is left out; with moderation off the flagged comment shows in full.
        server("""{"action":"block","pid":"${seed("Blocked pseudonym", pn = "Mal")}"}""", "me")
        prefs.edit().putString("uuid", "me").putBoolean("comments_moderate", false).commit()
        val a = launch()
        assertEquals(1, a.binding.recyclerView.childCount)
        assertEquals("Flagged but shown", text(row(a, 0), R.id.comment_text))
    }

    /** A failed load shows no_news, an empty one no_comments; Retry loads again. */
    @Test
    fun retry() {
        // With the comment host down, the load fails and shows no_news.
        StubServer.down.add("comments.example")
        val a = launch()
        assertEquals(listOf(a.getString(R.string.no_news)), snacks(a))
        StubServer.down.clear()
        // After the server is back, Retry loads an empty list and shows no_comments.
        a.findViewById<View>(snackbar_action).performClick()
        shown(a, R.string.no_comments)
        seed("Now there is one")
        // The no_comments snackbar also offers Retry, which now loads the seeded comment.
        a.findViewById<View>(snackbar_action).performClick()
        TestHost.idleUntil { a.binding.recyclerView.childCount == 1 }
    }

    /** A comment of ten or more characters (trimmed) is posted and shown at the top. */
    @Test
    fun post() {
        seed("An older comment")
        val a = launch()
        // Moving the field right by 200 checks that the send tap, made in field coordinates, still
        // lands on the icon.
        val f = a.binding.commentEditText.apply { (layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 200; requestLayout() }
        TestHost.idleUntil { f.left == 200 } // the send icon stays at the field's own right edge
        // Trimmed, this is exactly ten characters, so it is posted.
        type(a, "  0123456789 ")
        TestHost.idleUntil { a.commentAdapter.itemCount == 2 }
        // The new comment appears at the top, trimmed and signed Anonymous since no pname is set,
        // and the field is cleared.
        assertEquals("0123456789", text(row(a, 0), R.id.comment_text))
        assertEquals("Anonymous", text(row(a, 0), R.id.title))
        assertEquals("", a.binding.commentEditText.text.toString())
        shown(a, R.string.post_ok)
    }

    /** Shorter non-empty text shows comment_err, empty text nothing; neither posts. */
    @Test
    fun postRules() {
        seed("A comment already here") // no no_comments snackbar
        val a = launch()
        // A blank field sends nothing and shows no snackbar.
        type(a, " ")
        Thread.sleep(500) // a post would be answered by now
        assertEquals(listOf<String>(), snacks(a))
        // Nine characters after trimming fall short of ten, so only comment_err shows.
        type(a, " 012345678 ")
        Thread.sleep(500)
        assertEquals(listOf(a.getString(R.string.comment_err)), snacks(a))
        // Only the seeded comment is listed, so nothing was posted.
        assertEquals(1, a.commentAdapter.itemCount)
    }

    /** Reply then send posts with pid and shows the reply under its comment, also after a new post. */
    @Test
    fun reply() {
        seed("Comment to answer")
        seed("Other comment here")
        val a = launch()
        // A fresh post goes on top, which moves the comment to answer to row 2.
        type(a, "A new comment first")
        TestHost.idleUntil { a.commentAdapter.itemCount == 3 }
        assertEquals("Comment to answer", text(row(a, 2), R.id.comment_text))
        // Choosing Reply switches the field's hint to comment_reply_hint.
        action(a, 2, R.id.menu_reply)
        assertEquals(a.getString(R.string.comment_reply_hint), a.binding.commentEditText.hint)
        type(a, "This is my reply")
        val replies = { row(a, 2).findViewById<ViewGroup>(R.id.comment_reply) }
        // Idles until the reply shows inside row 2's reply group, after the earlier new post.
        TestHost.idleUntil { replies().childCount == 1 }
        assertEquals("This is my reply", text(replies().getChildAt(0), R.id.comment_text))
    }

    /** Flag, Up vote and Block reach the server and show its answer; Copy copies. */
    @Test
    fun actions() {
        seed("Comment of Eve", pn = "Eve")
        // uuid me makes the actions go out as user me, the user the block applies to.
        prefs.edit().putString("uuid", "me").commit()
        val a = launch()
        action(a, 0, R.id.menu_flag)
        shown(a, R.string.flag)
        action(a, 0, R.id.menu_up)
        shown(a, R.string.upvote)
        // The stub has recorded the flag and one up vote.
        val c = server("").getJSONArray("comments").getJSONObject(0)
        assertTrue(c.getBoolean("f"))
        assertEquals(1, c.getInt("v"))
        action(a, 0, R.id.menu_block)
        shown(a, R.string.block)
        // After the block, listing as me returns no comments.
        assertEquals(0, server("", "me").getJSONArray("comments").length())
        action(a, 0, R.id.menu_copy)
        assertEquals("Comment of Eve", a.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
    }

    /** An error answer shows its errDescription, no answer generic_error. */
    @Test
    fun errors() {
        seed("Comment to be lost")
        val a = launch()
        // Resetting the stub forgets the comment, so the vote gets an error answer and its
        // errDescription, Unknown comment, is shown.
        StubServer.reset()
        action(a, 0, R.id.menu_up)
        TestHost.idleUntil { snacks(a).lastOrNull() == "Unknown comment" }
        // With the host down there is no answer at all, and generic_error shows.
        StubServer.down.add("comments.example")
        action(a, 0, R.id.menu_flag)
        shown(a, R.string.generic_error)
    }

    /** Touching the list drops focus and reply mode, restores the hint, hides the keyboard. */
    @Test
    fun touchList() {
        seed("Comment to answer")
        val a = launch()
        val f = a.binding.commentEditText
        action(a, 0, R.id.menu_reply)
        val imm = a.getSystemService(InputMethodManager::class.java)
        imm.showSoftInput(f, 0)
        // Reply mode sets flag and gives the field focus.
        assertTrue(a.flag && f.hasFocus())
        // A single ACTION_DOWN on the list clears flag and focus, hides the keyboard and restores
        // the add_a_comment_here hint.
        a.binding.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertFalse(a.flag || f.hasFocus() || shadowOf(imm).isSoftInputVisible)
        assertEquals(a.getString(R.string.add_a_comment_here), f.hint)
    }
}
