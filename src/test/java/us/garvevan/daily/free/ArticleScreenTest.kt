/*
 * Runs ArticleActivity end to end under Robolectric against the stub server started through
 * TestHost. The tests cover building the page URL, progress, the comments button, menu actions,
 * sharing the article text, Back, a touch link, native ads and nested scrolling. open() starts the
 * host, writes false for each named boolean preference, and builds the activity from an intent
 * carrying _url and _title. Assertions read the WebView through its Robolectric shadow and started
 * activities through shadowOf(activity); tests that check the toolbar menu or the ad area idle the
 * main looper first.
 */
package us.garvevan.daily.free

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import unnamed.FavouritesDbHelper
import unnamed.MultiCallback
import unnamed.TouchClickListener

@RunWith(RobolectricTestRunner::class)
class ArticleScreenTest {
    private val url = "https://news.example/a/1"
    /**
     * The article URL percent-encoded, as it appears in the u parameter of the hop link.
     */
    private val enc = "https%3A%2F%2Fnews.example%2Fa%2F1"
    private val hop = "https://news-hop.example/article/?u=$enc"
    /**
     * Read through a getter so each use fetches the default preferences file of the current
     * application.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("us.garvevan.daily.free_preferences", 0)

    /**
     * Preferences not named in off keep whatever earlier calls in the same test wrote, which the
     * repeated open() calls in opensPage depend on.
     */
    private fun open(vararg off: String, intent: Intent = Intent().putExtra("_url", url).putExtra("_title", "Headline")): ArticleActivity {
        TestHost.start()
        // commit writes synchronously, so the values are in place before the activity reads them
        // during setup.
        prefs.edit().apply { off.forEach { putBoolean(it, false) } }.commit()
        return Robolectric.buildActivity(ArticleActivity::class.java, intent).setup().get()
    }

    private val ArticleActivity.web get() = shadowOf(binding.webView)
    private fun ArticleActivity.menu(id: Int) = onOptionsItemSelected(RoboMenuItem(id))
    private fun ArticleActivity.switchShown() = binding.toolbar.menu.findItem(R.id.action_switch).isVisible

    /** Title and page from `_url`/`_title` (hop link with the preferences and a lasting install id, or the URL itself), and a VIEW link. */
    @Test
    fun opensPage() {
        // dark_mode true appears below as n=1 (menuOptions, without it, gets n=0), txtSize as s=3,
        // and pname form-encoded as pn=Jo+Doe.
        prefs.edit().putBoolean("dark_mode", true).putString("txtSize", "3").putString("pname", "Jo Doe").commit()
        val a = open("comments_moderate")
        assertEquals("Headline", a.binding.toolbar.title)
        val page = a.web.lastLoadedUrl
        // xu is generated, so it is read back from the URL and only required to be longer than
        // eight characters.
        val xu = Uri.parse(page).getQueryParameter("xu")!!
        assertTrue(xu.length > 8)
        assertEquals("$hop&n=1&s=3&c=1&xu=$xu&hm=0&pn=Jo+Doe", page)
        // A second launch loads the identical URL, so the xu id persists between launches.
        assertEquals(page, open().web.lastLoadedUrl)
        // With aopt off, the page is the article URL itself rather than the hop link.
        assertEquals(url, open("aopt").web.lastLoadedUrl)
        // A VIEW intent's data takes the place of _url.
        assertEquals("https://news.example/b", open("aopt", intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://news.example/b"))).web.lastLoadedUrl)
    }

    /** The progress bar shows while the page loads and hides when it has finished. */
    @Test
    fun progressBar() {
        val a = open()
        val bar = a.findViewById<ProgressBar>(R.id.progress_bar)
        // The registered clients are called directly, in the order a page load would call them.
        a.web.webViewClient.onPageStarted(a.binding.webView, url, null)
        assertEquals(View.VISIBLE, bar.visibility)
        // Progress 40 is copied to the bar, which stays visible until onPageFinished hides it.
        a.web.webChromeClient.onProgressChanged(a.binding.webView, 40)
        assertEquals(40, bar.progress)
        assertEquals(View.VISIBLE, bar.visibility)
        a.web.webViewClient.onPageFinished(a.binding.webView, url)
        assertEquals(View.GONE, bar.visibility)
    }

    /** The comments button opens the article's comments; with `comments` off it stays hidden. */
    @Test
    fun commentsButton() {
        val a = open()
        a.findViewById<View>(R.id.fab).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val next = shadowOf(a).nextStartedActivity
        // The click starts CommentActivity and passes on the same _url.
        assertEquals(CommentActivity::class.java.name, next.component?.className)
        assertEquals(url, next.getStringExtra("_url"))
        assertEquals(View.GONE, open("comments").findViewById<View>(R.id.fab).visibility)
    }

    /** Open in browser, refresh, report and bookmark (once, then bookmark_err). */
    @Test
    fun menu() {
        val a = open()
        // Idling lets the toolbar menu be set up before switchShown reads it.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(a.switchShown())
        a.menu(R.id.action_share)
        // With default preferences, open in browser starts a VIEW of the plain article URL.
        assertEquals(url, shadowOf(a).nextStartedActivity.dataString)
        a.menu(R.id.action_refresh)
        assertEquals(1, a.web.reloadInvocations)
        a.menu(R.id.action_report)
        // The report goes through a chooser; the mail text inside holds the hop link with the raw,
        // unencoded URL and ends with the app version.
        val mail = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val text = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("[https://news-hop.example/article/?u=$url&") && text.endsWith("App Version:1.0"))
        // The first bookmark shows the bookmark toast; the repeat shows bookmark_err, and the
        // table keeps a single row of title and URL.
        a.menu(R.id.action_bookmark)
        assertEquals(a.getString(R.string.bookmark), ShadowToast.getTextOfLatestToast())
        a.menu(R.id.action_bookmark)
        assertEquals(a.getString(R.string.bookmark_err), ShadowToast.getTextOfLatestToast())
        FavouritesDbHelper(a).use { db ->
            val rows = db.readableDatabase.rawQuery("SELECT title || ' ' || url FROM favourites", null)
            rows.use { assertTrue(it.count == 1 && it.moveToFirst() && it.getString(0) == "Headline $url") }
        }
    }

    /** With `aopt` off the switch item shows and loads the hop page; with `coptimizeopen` off open in browser takes the hop link. */
    @Test
    fun menuOptions() {
        // aopt off loads the plain URL, so the switch item is shown; coptimizeopen off sends open
        // in browser to the hop link.
        val a = open("aopt", "coptimizeopen")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(a.switchShown())
        a.menu(R.id.action_switch)
        // Switching loads the hop link with only n=0, c=1 and pn=Anonymous, without the xu, s and
        // hm of opensPage.
        assertEquals("$hop&n=0&c=1&pn=Anonymous", a.web.lastLoadedUrl)
        a.menu(R.id.action_share)
        // In this link c comes before u, the reverse of the page link.
        assertEquals("https://news-hop.example/article/?c=1&u=$enc", shadowOf(a).nextStartedActivity.dataString)
    }

    /** The wait dialog, the article text from the server (none when it fails), the chooser with "<page title> <text>". */
    @Test
    fun copyShares() {
        val a = open()
        // the system's chooser, which Robolectric's package manager lacks
        val chooser = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Chooser" } }
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), chooser)
        // Each share checks that the wait dialog shows, idles until an activity starts, and pulls
        // EXTRA_TEXT from the intent nested twice in EXTRA_INTENT.
        fun share(): String? {
            a.menu(R.id.action_copy)
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            var next: Intent? = null
            // The copy finishes in the background, so the loop idles until a started intent
            // appears and captures it.
            TestHost.idleUntil { shadowOf(a).nextStartedActivity?.also { next = it } != null }
            assertFalse(dialog.isShowing)
            return next!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        }
        // The stub server answers with text naming the host and path; the shared text is the
        // WebView title, a space and that text.
        assertEquals("${a.binding.webView.title} Article text of news.example/a/1", share())
        StubServer.down.add("news.example")
        // With the host marked down, loadArticleText yields an empty string, which leaves the
        // title followed by a trailing space.
        assertEquals("${a.binding.webView.title} ", share())
    }

    /** Back goes back in the page's history, else closes the screen. */
    @Test
    fun back() {
        val a = open()
        // When the page can go back, Back calls goBack once and keeps the activity open.
        a.web.setCanGoBack(true)
        a.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, a.web.goBackInvocations)
        assertFalse(a.isFinishing)
        a.web.setCanGoBack(false)
        a.onBackPressedDispatcher.onBackPressed()
        assertTrue(a.isFinishing)
    }

    /** The kind-0 touch listener opens its link once a tap. */
    @Test
    fun touchOpensLink() {
        val a = open()
        // Clears activities started during setup so that the check below sees only the one started
        // by the tap.
        shadowOf(a).clearNextStartedActivities()
        // Down, move and up at the same point make one tap, which must start exactly one VIEW of
        // the link with its ref and os query.
        for (act in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            TouchClickListener(a, 0).onTouch(a.binding.webView, MotionEvent.obtain(0, 0, act, 0f, 0f, 0))
        // generateSequence drains the started-activity queue until null, so a second start would
        // show up as a second entry.
        assertEquals(listOf("https://news.example/?ref=liberty&os=android"), generateSequence { shadowOf(a).nextStartedActivity }.map { it.dataString }.toList())
    }

    /**
     * Fake native ad with a headline always present, the other five assets only when full, and
     * destroy recorded.
     */
    private class Ad(val full: Boolean) : NativeAd() {
        var destroyed = false
        override fun getHeadline() = "Head"
        override fun getBody() = if (full) "Body" else null
        override fun getCallToAction() = if (full) "Go" else null
        override fun getIcon() = if (full) object : Image() { override fun getDrawable() = ColorDrawable() } else null
        override fun getStarRating() = if (full) 4.0 else null
        override fun getAdvertiser() = if (full) "Acme" else null
        override fun destroy() { destroyed = true }
    }

    /** No fill leaves the ad area empty; a native ad fills it, each optional asset shown only when present. */
    @Test
    fun ad() {
        val a = open()
        shadowOf(Looper.getMainLooper()).idle()
        val area = a.binding.adLayout
        // Before any ad loads, the area has no children and the screen stays open.
        assertEquals(0, area.childCount)
        assertFalse(a.isFinishing)
        val ids = listOf(R.id.ad_body, R.id.ad_call_to_action, R.id.ad_app_icon, R.id.ad_stars, R.id.ad_advertiser)
        fun shown() = ids.map { area.findViewById<View>(it).visibility == View.VISIBLE }
        val first = Ad(false)
        // A headline-only ad hides body, call to action, icon, stars and advertiser.
        MultiCallback(a, area, 0).onNativeAdLoaded(first)
        assertEquals(List(5) { false }, shown())
        // A second load through a new callback destroys the earlier ad and replaces its view,
        // leaving one child with all five assets shown.
        MultiCallback(a, area, 0).onNativeAdLoaded(Ad(true))
        assertTrue(first.destroyed)
        assertEquals(1, area.childCount)
        assertEquals(List(5) { true }, shown())
        assertEquals("Head", area.findViewById<TextView>(R.id.ad_headline).text)
        assertEquals("Body", area.findViewById<TextView>(R.id.ad_body).text)
    }

    /** A vertical drag offers the nested-scrolling parent the distance first and what the page did not use after. */
    @Test
    fun nestedScroll() {
        val log = mutableListOf<String>()
        // The parent accepts only vertical nested scrolls, consumes half of each pre-scroll and
        // logs what it is offered.
        val parent = object : FrameLayout(RuntimeEnvironment.getApplication()) {
            override fun onStartNestedScroll(child: View, target: View, axes: Int) = axes == SCROLL_AXIS_VERTICAL
            override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
                log += "pre $dy"
                consumed[1] = dy / 2
            }
            override fun onNestedScroll(target: View, dxC: Int, dyC: Int, dxU: Int, dyU: Int) { log += "after $dyC $dyU" }
        }
        // The WebView is added to the parent so that nested scrolling can find it as its parent.
        val web = ScrollWebView(parent.context, null).also { parent.addView(it) }
        fun touch(action: Int, y: Float) = web.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, y, 0))
        touch(MotionEvent.ACTION_DOWN, 500f)
        touch(MotionEvent.ACTION_MOVE, 470f) // up 30: the parent takes 15, the page the other 15
        web.scrollTo(0, 5)
        touch(MotionEvent.ACTION_MOVE, 494f) // down 24: the parent takes 12, the page 5 (to the top), 7 left
        // For each move the parent is offered the whole distance first, then told what the page
        // consumed (dyC) and left unused (dyU).
        assertEquals(listOf("pre 30", "after 15 0", "pre -24", "after -5 -7"), log)
        touch(MotionEvent.ACTION_UP, 494f)
        // ACTION_UP ends the nested scroll, so no nested-scrolling parent remains.
        assertFalse(web.hasNestedScrollingParent())
    }
}
