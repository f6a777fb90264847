/*
 * Shows search results in a list, each row showing the article's first text part as its title, and
 * opens a tapped result in ArticleActivity with its URL and title. NewsListType gives Gson the
 * full generic type of the cached article list, which a plain class literal would lose to erasure.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import us.garvevan.daily.free.ArticleActivity
import us.garvevan.daily.free.R
import us.garvevan.daily.free.model.NewsItem

/** The type of the cached article list, for Gson. */
class NewsListType : TypeToken<List<NewsItem>>()

/** The search results, a row with the title of each. */
class SearchResultAdapter(val items: List<NewsItem>, activity: Activity) :
    ArrayAdapter<NewsItem>(activity, R.layout.search_item, R.id.title, items) {
    /**
     * The base adapter fills the title with the item's toString; this then overwrites it with the
     * first text part's title.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getView(position, convertView, parent)
            .also { it.findViewById<TextView>(R.id.title).text = items[position].texts[0].title }
}

/** Opens the tapped result. */
class SearchResultClick(val items: List<NewsItem>, val activity: Activity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // position indexes items directly, because the adapter shows them in the same order.
        activity.startActivity(
            Intent(activity, ArticleActivity::class.java)
                .putExtra("_url", items[position].url)
                .putExtra("_title", items[position].texts[0].title)
        )
    }
}
