/*
 * Robolectric tests of MainActivity against the stub feed servers. Each test starts from
 * TestHost.start and builds screens through start(), which records them so end() can close them.
 * It then waits with TestHost.idleUntil for the adapter, a snackbar or a colour to reach the
 * expected state. The end of a fetch is judged by the snackbar it leaves, and row content by the
 * spans in each title's text. Preferences are written before launch to choose the start tab, text
 * size, night mode and whether a cached list is fetched again.
 */
package us.garvevan.daily.free

import android.Manifest
import android.app.SearchManager
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import us.garvevan.daily.free.model.NewsItem
import com.google.android.material.R as M

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * The primary feed host, then its fallback; feedError adds both to StubServer.down to reach
     * the error snackbar.
     */
    private val feeds = listOf("feed.example", "cf.feed.example")
    private val opened = mutableListOf<ActivityController<MainActivity>>()

    @Before fun host() = TestHost.start()

    // open screens would be recreated by later night mode changes
    @After fun end() {
        opened.forEach { it.close() }
        // Night mode is a static setting, so it is put back for the tests that follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
    private fun launch() = start().get()
    /**
     * 14 is the item count of the full list these stub feeds give; idleUntil throws after 100
     * rounds if it is never reached.
     */
    private fun loaded(a: MainActivity) = TestHost.idleUntil { a.newsAdapter.itemCount == 14 }
    /**
     * Null while no snackbar is on the screen.
     */
    private fun snack(a: MainActivity) = a.findViewById<TextView>(M.id.snackbar_text)?.text?.toString()
    private fun row(a: MainActivity, i: Int) = a.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(i)
    private fun title(a: MainActivity, i: Int) = row(a, i).findViewById<TextView>(R.id.title)
    /**
     * Reads the ForegroundColorSpan that covers character index at; with no such span the [0]
     * throws.
     */
    private fun colour(t: TextView, at: Int) = (t.text as Spanned).getSpans(at, at, ForegroundColorSpan::class.java)[0].foregroundColor
    private fun res(id: Int) = app.getColor(id)
    // judged once the screen's fetch has ended: a fetch shows its snackbar by then
    private fun fetched(a: MainActivity): Boolean {
        // The screen's coroutines are children of its lifecycleScope job, so none left means any
        // fetch has finished.
        TestHost.idleUntil { a.lifecycleScope.coroutineContext.job.children.none() }
        return snack(a) != null
    }
    private fun shown(a: MainActivity) = a.newsAdapter.shownArticles.map { it.url.substringAfterLast('/').substringBefore('-') }

    /** A fresh start shows the title and five tabs, All selected, and fetches the primary URL. */
    @Test fun freshStart() {
        // With the fallback down, a full load can only come from the primary feed.
        StubServer.down.add("cf.feed.example")
        val a = launch()
        assertEquals("Liberty Daily", a.findViewById<Toolbar>(R.id.toolbar).title)
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Top", "Left", "Middle", "Right", "All"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(4, tabs.selectedTabPosition)
        loaded(a)
    }

    /** With the primary down the fallback replaces the rows, keeping read flags, and update_info shows. */
    @Test fun feedFallback() {
        val rail = "https://news.example/rail-line-reopens"
        prefs.edit().putString("_ld", """[{"url":"$rail","isRead":true,"texts":[]}]""").commit()
        // These are values the fetched feed must overwrite; both are checked at the end of the
        // test.
        NewsItem.hopUrl = ""
        NewsItem.forceOpen = true
        StubServer.down.add("feed.example")
        val a = launch()
        TestHost.idleUntil { snack(a) == "News updated" }
        assertEquals(14, a.newsAdapter.itemCount)
        // The cached read flag survives the fetch: only the row with the cached URL is read.
        assertEquals(listOf(rail), a.newsAdapter.articles.filter { it.isRead }.map { it.url })
        assertEquals("https://news-hop.example/article/", NewsItem.hopUrl)
        assertFalse(NewsItem.forceOpen)
    }

    /** A primary feed that does not parse falls back too. */
    @Test fun feedUnreadable() {
        StubServer.broken.add("feed.example")
        val a = launch()
        TestHost.idleUntil { snack(a) == "News updated" }
        assertEquals(14, a.newsAdapter.itemCount)
    }

    /** When both URLs fail, update_error offers update_retry, which fetches again. */
    @Test fun feedError() {
        StubServer.down.addAll(feeds)
        val a = launch()
        TestHost.idleUntil { snack(a) == "The news could not be loaded" }
        val retry = a.findViewById<TextView>(M.id.snackbar_action)
        assertEquals("Retry", retry.text)
        StubServer.down.clear()
        retry.performClick()
        loaded(a)
    }

    /** With the `column` preference, the start tab and each chosen tab show their section. */
    @Test fun tabs() {
        // Column 2 is the third tab, Middle, which should be selected at start.
        prefs.edit().putString("column", "2").commit()
        val a = launch()
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        assertEquals(2, tabs.selectedTabPosition)
        TestHost.idleUntil { shown(a).size == 3 }
        assertEquals(listOf("water", "volunteers", "power"), shown(a))
        tabs.getTabAt(1)!!.select()
        // A tab change filters the loaded list at once, with no idling.
        assertEquals(listOf("farmers", "rail", "school", "museum"), shown(a))
        tabs.getTabAt(4)!!.select()
        assertEquals(14, a.newsAdapter.itemCount)
    }

    /** A row shows its coloured, italic texts in size txtSize and its picture; a tap opens it and marks it read. */
    @Test fun row() {
        prefs.edit().putString("txtSize", "3").commit()
        val a = launch()
        loaded(a)
        val t = title(a, 2)
        // The title and the second text are joined by a newline. The title has 29 characters, so
        // index 0 lies in the title and index 30 is the first character of the second text, where
        // the single italic span starts.
        assertEquals("Library extends weekend hours\nReading rooms open until ten", t.text.toString())
        assertEquals(18f, t.textSize)
        assertEquals(res(R.color.colorUnReadBlueText), colour(t, 0))
        assertEquals(res(R.color.colorUnReadText), colour(t, 30))
        assertEquals(30, (t.text as Spanned).run { getSpanStart(getSpans(0, length, StyleSpan::class.java).single()) })
        TestHost.idleUntil { row(a, 0).findViewById<ImageView>(R.id.imgView).drawable != null }
        // Drops the activities started so far, such as the permission request, so the next started
        // activity is the article.
        shadowOf(a).clearNextStartedActivities()
        row(a, 2).performClick()
        val open = shadowOf(a).nextStartedActivity
        assertEquals(listOf(ArticleActivity::class.java.name, "https://news.example/library-extends-hours", "Library extends weekend hours"),
            listOf(open.component!!.className, open.getStringExtra("_url"), open.getStringExtra("_title")))
        TestHost.idleUntil { colour(title(a, 2), 0) == res(R.color.colorReadBlueText) }
    }

    /** Each item of menu `menu` does its job. */
    @Test fun menu() {
        // With both feeds down the start ends in the error snackbar; waiting for it means the
        // first fetch is over before the menu is used.
        StubServer.down.addAll(feeds)
        val a = launch()
        TestHost.idleUntil { snack(a) != null }
        shadowOf(a).clearNextStartedActivities()
        // Clicks an item and returns the activity it started; a null result makes the !! below
        // throw.
        fun open(id: Int) = shadowOf(a).run { clickMenuItem(id); nextStartedActivity }
        assertEquals(FavouriteActivity::class.java.name, open(R.id.menu_fav).component!!.className)
        assertEquals(SettingsActivity::class.java.name, open(R.id.menu_settings).component!!.className)
        val contact = open(R.id.menu_contact)
        assertEquals(Intent.ACTION_VIEW to "https://feed.example/daily-landing/contact.html", contact.action to contact.dataString)
        val offer = open(R.id.menu_recommendation)
        assertEquals(Intent.ACTION_CHOOSER, offer.action)
        assertTrue(offer.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("details?id=" + app.packageName))
        shadowOf(a).clickMenuItem(R.id.menu_search)
        // This reads a private field of SearchManager by reflection; the field is set once the
        // search dialog has been opened.
        assertNotNull(ReflectionHelpers.getField(a.getSystemService(SearchManager::class.java), "mSearchDialog"))
        StubServer.down.clear()
        shadowOf(a).clickMenuItem(R.id.menu_refresh)
        loaded(a)
        shadowOf(a).clickMenuItem(R.id.menu_mark_all)
        // Waits until mark-all has recoloured the first row's title to the read red.
        TestHost.idleUntil { colour(title(a, 0), 0) == res(R.color.colorReadRedText) }
        assertTrue(a.newsAdapter.articles.all { it.isRead })
    }

    /** Leaving saves `_ld`; with `update` off the next start shows it at once without fetching. */
    @Test fun cache() {
        val c = start()
        loaded(c.get())
        shadowOf(c.get()).clickMenuItem(R.id.menu_mark_all)
        // The screen is paused and stopped before _ld is read, since leaving is what saves it.
        c.pause().stop()
        assertNotNull(prefs.getString("_ld", null))
        prefs.edit().putBoolean("update", false).commit()
        val b = launch()
        assertEquals(14, b.newsAdapter.itemCount)
        assertTrue(b.newsAdapter.articles.all { it.isRead })
        // With update off no fetch runs, so no snackbar appears once the coroutines finish.
        assertFalse(fetched(b))
    }

    /** A start fetches with `update` on, under five rows shown, or an unreadable cache. */
    @Test fun cacheRules() {
        // Builds a cache with one empty article per word: ld("TOP LEFT") gives
        // [{"url":"u","section":"TOP","texts":[]},{"url":"u","section":"LEFT","texts":[]}].
        fun ld(s: String) = s.split(" ").joinToString(",", "[", "]") { """{"url":"u","section":"$it","texts":[]}""" }
        // each launch is a new app start: its snackbar waits behind none of an earlier launch
        fun fetches(ld: String, update: Boolean): Boolean {
            TestHost.start()
            // Column 0 is the Top tab, so the rows shown are those with section TOP.
            prefs.edit().putString("_ld", ld).putBoolean("update", update).putString("column", "0").commit()
            return fetched(launch())
        }
        val five = ld("TOP TOP TOP TOP TOP")
        assertFalse(fetches(five, false))
        assertTrue(fetches(five, true))
        // Four TOP rows leave the Top tab under five rows, so the list is fetched even with update
        // off.
        assertTrue(fetches(ld("TOP TOP TOP TOP LEFT"), false))
        assertTrue(fetches("{", false))
    }

    /** `dark_mode` sets night mode on start, and changes of column, txtSize and dark_mode show. */
    @Test fun prefChanges() {
        prefs.edit().putBoolean("dark_mode", true).commit()
        val a = launch()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        loaded(a)
        prefs.edit().putString("txtSize", "4").commit()
        TestHost.idleUntil { title(a, 0).textSize == 20f }
        prefs.edit().putString("column", "1").commit()
        // A column change applies at once: Left has the four rows listed in tabs().
        assertEquals(1, a.findViewById<TabLayout>(R.id.tabs).selectedTabPosition)
        assertEquals(4, a.newsAdapter.itemCount)
        prefs.edit().putBoolean("dark_mode", false).commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    /** The screen asks for POST_NOTIFICATIONS once. */
    @Test fun notificationPermission() {
        val a = launch()
        // generateSequence stops at the first null, so every started activity is drained, and
        // exactly one of them must be a permissions request.
        assertEquals(1, generateSequence { shadowOf(a).nextStartedActivity }.count { it.action!!.endsWith("PERMISSIONS") })
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(a).lastRequestedPermission.requestedPermissions)
    }
}
