/*
 * Opens the article screen for a tapped favourite. It reads the title and url from the cursor row
 * that the adapter returns for that position and passes them as extras.
 */
package unnamed

import android.content.Intent
import android.database.Cursor
import android.view.View
import android.widget.AdapterView
import us.garvevan.daily.free.ArticleActivity
import us.garvevan.daily.free.FavouriteActivity

class FavouriteItemClick(val activity: FavouriteActivity) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        with(activity) {
            parent.getItemAtPosition(position).let { it as Cursor }.let { cursor ->
                startActivity(Intent(this@with, ArticleActivity::class.java).apply {
                    // With single-top, an article screen already at the top of the stack is not
                    // stacked again.
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    putExtra("_title", cursor.getString(cursor.getColumnIndexOrThrow("title")))
                    putExtra("_url", cursor.getString(cursor.getColumnIndexOrThrow("url")))
                })
            }
        }
    }
}
