package unnamed

import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import us.garvevan.daily.free.ScrollWebView

/** The views of the article screen that the activity keeps. */
class ArticleBinding(val adLayout: FrameLayout, val toolbar: Toolbar, val webView: ScrollWebView)
