/*
 * Robolectric tests of the favourites and search screens. Favourites come from rows inserted
 * straight into the database of FavouritesDbHelper. Search results come from JSON stored under the
 * _ld preference before SearchableActivity is built. rows() turns each laid-out list row into its
 * title text followed by its URL text, and the tests compare those strings.
 */
package us.garvevan.daily.free

import android.app.SearchManager
import android.content.ContentValues
import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.FavouritesDbHelper

@RunWith(RobolectricTestRunner::class)
class FavouritesSearchTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Only children that are laid out are read. A row without an R.id.url view adds nothing, so
     * search rows give the title alone.
     */
    private fun rows(l: ListView) = (0 until l.childCount).map {
        l.getChildAt(it).run { findViewById<TextView>(R.id.title).text.toString() + (findViewById<TextView>(R.id.url)?.text ?: "") }
    }

    private fun search(intent: Intent, ld: String? = null): SearchableActivity {
        // The cache must be in place before the activity is built. A null ld removes the key,
        // which gives the no-cache case.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("_ld", ld).commit()
        return Robolectric.buildActivity(SearchableActivity::class.java, intent).setup().get()
    }

    private fun query(q: String?) = Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, q)

    /** Favourites lists each saved URL once; a tap opens it, a long press deletes it. */
    @Test fun favourites() {
        val db = FavouritesDbHelper(app).writableDatabase
        // B goes in twice, so the single BuB row expected below shows that the screen lists a URL
        // once.
        for (t in listOf("A", "B", "B")) db.insert("favourites", null, ContentValues().apply { put("title", t); put("url", "u$t") })
        val a = Robolectric.buildActivity(FavouriteActivity::class.java).setup().get()
        val list = a.findViewById<ListView>(R.id.list_fav)
        assertEquals(listOf("AuA", "BuB"), rows(list))
        shadowOf(list).performItemClick(1)
        val open = shadowOf(a).nextStartedActivity
        assertEquals(listOf(ArticleActivity::class.java.name, "B", "uB"), listOf(open.component!!.className, open.getStringExtra("_title"), open.getStringExtra("_url")))
        // The listener's true return means it consumed the press. The looper is then idled so the
        // deletion reaches the list.
        assertTrue(list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0)))
        shadowOf(a.mainLooper).idle()
        assertEquals(listOf("BuB"), rows(list))
    }

    /** A search lists the cached titles containing the query, case ignored; a tap opens its URL. */
    @Test fun search() {
        val a = search(query("park"), """[{"url":"u1","texts":[{"title":"Park opens"},{"title":"New PARK rules"}]},{"url":"u2","texts":[{"title":"park"}]}]""")
        val bar = a.findViewById<Toolbar>(R.id.toolbar)
        assertEquals("Search" to "park", bar.title to bar.subtitle)
        val list = a.findViewById<ListView>(R.id.searchListView)
        // Both titles under u1 match whatever their case, and each title is its own row, so index
        // 2 is the one under u2.
        assertEquals(listOf("Park opens", "New PARK rules", "park"), rows(list))
        shadowOf(list).performItemClick(2)
        val open = shadowOf(a).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name to "u2", open.component!!.className to open.getStringExtra("_url"))
    }

    /** No or unreadable cache lists nothing; no query or another action leaves no adapter. */
    @Test fun searchRules() {
        fun list(a: SearchableActivity) = a.findViewById<ListView>(R.id.searchListView).adapter
        assertEquals(0, list(search(query("park")))!!.count)
        assertEquals(0, list(search(query("park"), "{"))!!.count)
        assertNull(list(search(query(null))))
        assertNull(list(search(Intent(Intent.ACTION_VIEW))))
    }
}
