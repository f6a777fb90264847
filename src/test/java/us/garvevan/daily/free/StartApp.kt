/*
 * Starts TestHost, builds MainActivity and waits until the adapter holds any article. It then
 * prints the toolbar title, the tabs with the selected one in brackets, and one line per adapter
 * item.
 */
package us.garvevan.daily.free

import androidx.appcompat.widget.Toolbar
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start command: the app on a fresh install against the stub servers, and what its main screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun run() {
        TestHost.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val adapter = activity.newsAdapter
        // Returns as soon as one article is present; after 100 rounds without one it throws.
        TestHost.idleUntil { adapter.articles.isNotEmpty() }
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        println("Toolbar: " + activity.findViewById<Toolbar>(R.id.toolbar).title)
        println("Tabs: " + (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }
            .joinToString(" | ") { if (it.isSelected) "[${it.text}]" else "${it.text}" })
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        for (i in 0 until adapter.itemCount) {
            // Each row is created and bound straight from the adapter, with the pager as parent,
            // so every item prints whether or not it is on screen.
            val row = adapter.createViewHolder(pager, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }
            println("- " + row.itemView.findViewById<TextView>(R.id.title).text.toString().replace("\n", " / "))
        }
    }
}
