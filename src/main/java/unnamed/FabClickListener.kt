package unnamed

import android.content.Intent
import android.view.View
import us.garvevan.daily.free.ArticleActivity
import us.garvevan.daily.free.CommentActivity

/** The comments button: opens the comments of the article. */
class FabClickListener(val activity: ArticleActivity, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity, CommentActivity::class.java).putExtra("_url", activity.newsItem?.url))
    }
}
