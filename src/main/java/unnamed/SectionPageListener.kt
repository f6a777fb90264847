/*
 * When a page is selected, sets the news adapter's section to match it and refills the shown list.
 */
package unnamed

import androidx.viewpager.widget.ViewPager
import us.garvevan.daily.free.MainActivity
import us.garvevan.daily.free.model.NewsItem

/** Shows the section of the page that was turned to. */
class SectionPageListener(val activity: MainActivity) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        activity.newsAdapter
            .apply {
                // Page positions match Section order, because SectionPagerAdapter builds its pages
                // that way.
                section = NewsItem.Section.values()[position]
                // Refilled in place, so it stays the list that getItemCount reads.
                shownArticles.clear()
                shownArticles.addAll(filterArticles())
            }
            .notifyDataSetChanged()
    }
}
