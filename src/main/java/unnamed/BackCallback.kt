package unnamed

import androidx.activity.OnBackPressedCallback
import us.garvevan.daily.free.ArticleActivity

/** Hands the back press to the handler. */
class BackCallback(enabled: Boolean, val handler: Runnable) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() = handler.run()
}

/** Kind 1 goes back in the page's history while it has one; otherwise the screen closes. */
class BackPressedHandler(val activity: ArticleActivity, val kind: Int) : Runnable {
    override fun run() {
        val webView = activity.binding.webView
        if (kind == 1 && webView.canGoBack()) webView.goBack() else activity.finish()
    }
}
