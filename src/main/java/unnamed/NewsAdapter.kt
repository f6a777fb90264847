/*
 * Builds the main screen's list from articles and keeps shownArticles as the copy filtered to the
 * current section. Whoever changes the section must refill that copy and notify, as
 * SectionPageListener does. Each row's title joins the article's text parts, one per line,
 * coloured by text colour and read state. Tapping a row marks the article read, redraws the row
 * and opens the article in ArticleActivity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import us.garvevan.daily.free.ArticleActivity
import us.garvevan.daily.free.R
import us.garvevan.daily.free.model.NewsItem
import us.garvevan.daily.free.model.NewsItem.Text.TextColor

/** The news list of the main screen: the articles of one section, each row opening its article. */
class NewsAdapter(
    val prefs: SharedPreferences,
    val activity: Activity,
    var articles: ArrayList<NewsItem>,
    var section: NewsItem.Section
) : RecyclerView.Adapter<NewsAdapter.Holder>() {
    /**
     * Filled once here; later changes to articles or section don't update it by themselves.
     */
    val shownArticles: MutableList<NewsItem> = filterArticles().toMutableList()

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    /** The articles of the current section; ALL has every article. */
    fun filterArticles(): List<NewsItem> =
        if (section == NewsItem.Section.ALL) articles else articles.filter { it.section == section }

    override fun getItemCount(): Int = shownArticles.size

    /**
     * Type 1 rows use the image layout, and type 0 rows the text-only one.
     */
    override fun getItemViewType(position: Int): Int = if (shownArticles[position].img == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(if (viewType == 0) R.layout.news else R.layout.news_img, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = shownArticles[position]
        val text = SpannableStringBuilder()
        for (part in item.texts) {
            // A newline goes between parts, never before the first.
            if (text.isNotEmpty()) text.append('\n')
            val start = text.length
            text.append(part.title)
            val colour = when (part.textColor) {
                TextColor.RED -> if (item.isRead) R.color.colorReadRedText else R.color.colorUnReadRedText
                TextColor.BLUE -> if (item.isRead) R.color.colorReadBlueText else R.color.colorUnReadBlueText
                else -> if (item.isRead) R.color.colorReadText else R.color.colorUnReadText
            }
            // The span covers only this part, from start to the current end.
            text.setSpan(ForegroundColorSpan(ContextCompat.getColor(activity, colour)), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (part.italics) text.setSpan(StyleSpan(Typeface.ITALIC), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        val title = holder.itemView.findViewById<TextView>(R.id.title)
        title.text = text
        // txtSize 1 to 4 gives 14 to 20 sp
        title.textSize = 12f + 2 * (prefs.getString("txtSize", "2")?.toIntOrNull() ?: 2)
        // Non-headline articles are set back to normal, because the row may have been bold for an
        // earlier item.
        title.setTypeface(null, if (item.isHeadLine) Typeface.BOLD else Typeface.NORMAL)
        // Only type 1 rows have imgView, and these are exactly the items whose img is set.
        item.img?.let { Picasso.get().load(it.src).into(holder.itemView.findViewById<ImageView>(R.id.imgView)) }
        holder.itemView.setOnClickListener {
            item.isRead = true
            // bindingAdapterPosition is the row's current place, which may differ from the
            // position it was bound at.
            notifyItemChanged(holder.bindingAdapterPosition)
            activity.startActivity(Intent(activity, ArticleActivity::class.java).apply {
                // SINGLE_TOP reuses an ArticleActivity already on top instead of stacking another.
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                putExtra("_url", item.url)
                // texts must not be empty, since the first part is taken as the title.
                putExtra("_title", item.texts[0].title)
            })
        }
    }
}
