package unnamed

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/** Shows the page's progress in the bar while it loads. */
class ProgressChromeClient(val bar: ProgressBar) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        bar.progress = newProgress
        bar.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
    }
}

/** Shows the bar when a page starts and hides it when the page has finished. */
class ProgressWebViewClient(val bar: ProgressBar) : WebViewClient() {
    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        bar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String?) {
        bar.visibility = View.GONE
    }
}
