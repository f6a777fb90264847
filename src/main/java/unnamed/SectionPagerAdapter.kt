/*
 * Builds one page for each Section value. Each page is a RecyclerView sharing the one news
 * adapter, so every page shows the same filtered list, and SectionPageListener refilters it when
 * the page changes.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import us.garvevan.daily.free.MainActivity
import us.garvevan.daily.free.R
import us.garvevan.daily.free.model.NewsItem

/** A page for each section, in Section order, each listing the news adapter's articles. */
class SectionPagerAdapter(val activity: MainActivity) : PagerAdapter() {
    /**
     * One title for each section, in Section order; more sections than titles would make
     * getPageTitle throw.
     */
    private val titles = intArrayOf(R.string.tab_head, R.string.tab_left, R.string.tab_middle, R.string.tab_right, R.string.tab_all)

    override fun getCount(): Int = NewsItem.Section.values().size

    override fun getPageTitle(position: Int): CharSequence = activity.getString(titles[position])

    /**
     * The page object is the view itself.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val list = LayoutInflater.from(activity).inflate(R.layout.recyclerview, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = activity.newsAdapter
        // The page must be added to the container here, since the pager does not add it.
        container.addView(list)
        return list
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
