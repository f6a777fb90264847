/*
 * Shows one article in a WebView and offers share, copy, refresh, report, switch and bookmark
 * actions for it. onCreate takes the article address from a VIEW intent's data or from the _url
 * and _title extras and stores it as newsItem. When the aopt preference is on (default true), it
 * wraps that address in a NewsItem.hopUrl address whose query carries the reader's display,
 * comment and name preferences. The menu handlers read newsItem and the WebView's current address,
 * so they rely on onCreate having set binding. A native ad is requested into the ad_layout frame,
 * and the WebView is paused, resumed and destroyed along with the activity.
 */
package us.garvevan.daily.free

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ShareCompat
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import unnamed.AppNetwork
import unnamed.ArticleAdListener
import unnamed.ArticleBinding
import unnamed.BackCallback
import unnamed.BackPressedHandler
import unnamed.BaseActivity
import unnamed.FabClickListener
import unnamed.FavouritesDbHelper
import unnamed.MultiCallback
import unnamed.PreferencesProvider
import unnamed.ProgressChromeClient
import unnamed.ProgressWebViewClient
import unnamed.TitleSaveCoroutine
import unnamed.ValueHolder

import us.garvevan.daily.free.model.NewsItem

class ArticleActivity : BaseActivity() {
    lateinit var binding: ArticleBinding
    var adView: AdView? = null
    var nativeAd: NativeAd? = null

    var newsItem: NewsItem? = null
    /**
     * Created on first access, so PreferencesProvider runs at most once for each activity
     * instance; every read through prefs shares this one SharedPreferences.
     */
    val prefsLazy: Lazy<SharedPreferences> = lazy(PreferencesProvider(this, 0))

    val prefs: SharedPreferences
        get() = prefsLazy.value

    @SuppressLint("SetJavaScriptEnabled", "WrongViewCast", "AddJavascriptInterface",
        "SetJavaScriptEnabled"
    )
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layout = layoutInflater.inflate(
            R.layout.activity_article,
            null, false
        )
        val adLayoutView: FrameLayout? = layout.findViewById(R.id.ad_layout)
        val toolbarView: Toolbar? = layout.findViewById(R.id.toolbar)
        val webView: ScrollWebView? = layout.findViewById(R.id.web_view)
        // The first required view that the layout lacks
        val missingId = when {
            adLayoutView == null -> R.id.ad_layout
            layout.findViewById<FloatingActionButton>(R.id.fab) == null -> R.id.fab
            layout.findViewById<ProgressBar>(R.id.progress_bar) == null -> R.id.progress_bar
            toolbarView == null -> R.id.toolbar
            webView == null -> R.id.web_view
            else -> null
        }
        // Throws with the resource name of the first missing view, in the order checked above. The
        // non-null assertions below depend on this check having passed.
        if (missingId != null) {
            throw NullPointerException("Missing required view with ID: " + layout.resources.getResourceName(missingId))
        }
        binding = ArticleBinding(
            adLayout = adLayoutView!!,
            toolbar = toolbarView!!,
            webView = webView!!
        )
        setContentView(layout)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        var url: String? = intent.dataString
        // Only a VIEW intent that carries data supplies the address. For any other action the data
        // string is dropped, so the extras below can be used instead.
        if (!(Intent.ACTION_VIEW == intent.action && url != null)) {
            url = null
        }
        var title: String? = null
        val extras = intent.extras
        // Extras are read only when no VIEW address was found, so a title comes only from _title.
        // For example, a VIEW link leaves the toolbar title null.
        if (url == null && extras != null) {
            url = extras.getString("_url")
            title = extras.getString("_title")
        }
        // With no address, newsItem and the WebView settings stay untouched, and nothing is loaded
        // further down.
        if (url != null) {
            newsItem = NewsItem(url, title)
            binding.webView.settings.useWideViewPort = true
            binding.webView.settings.loadWithOverviewMode = true
            binding.webView.settings.javaScriptEnabled = true
            binding.webView.settings.allowFileAccess = false
            @Suppress("DEPRECATION")
            binding.webView.settings.domStorageEnabled = true

            binding.toolbar.title = title
        }
        // With aopt on, the page loads through hopUrl. The original address goes in u, followed by
        // n (dark_mode), s (txtSize, default 2), c (comments), xu (the AppNetwork UUID), hm
        // (comments_moderate) and pn (the encoded display name). Booleans are sent as 1 or 0, so
        // dark mode off with comments on gives n=0 and c=1. Any exception while building the
        // address is logged, and url keeps its earlier value, which is null if no address was
        // found.
        if (prefs.getBoolean("aopt", true)) {
            binding.webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            try {
                url = NewsItem.hopUrl + "?u=" + URLEncoder.encode(url, "utf-8") +
                        "&n=" + (if (prefs.getBoolean("dark_mode", false)) "1" else "0") +
                        "&s=" + prefs.getString("txtSize", "2") +
                        "&c=" + (if (prefs.getBoolean("comments", true)) "1" else "0") +
                        "&xu=" + AppNetwork.getUUID(prefs) +
                        "&hm=" + (if (prefs.getBoolean("comments_moderate", true)) "1" else "0") + "&pn=" +
                        URLEncoder.encode(prefs.getString("pname", "Anonymous"), "utf-8")
            } catch (e: Exception) {
                Log.w("LIBERTY", "Encoding error in url")
            }
        }

        val progressBar: ProgressBar = findViewById(R.id.progress_bar)
        // Both clients receive the same progress bar.
        binding.webView.webChromeClient = ProgressChromeClient(progressBar)
        binding.webView.webViewClient = ProgressWebViewClient(progressBar)

        if (url != null) {
            binding.webView.loadUrl(url)
        }
        // The comment button is shown and wired only while the comments preference is on (default
        // true).
        if (prefs.getBoolean("comments", true)) {
            val fab: FloatingActionButton = findViewById(R.id.fab)
            fab.show()
            fab.setOnClickListener(FabClickListener(this, 0))
        }

        val adLayout = findViewById<FrameLayout>(R.id.ad_layout)
        // The native ad is delivered into ad_layout through MultiCallback, and load events go to
        // ArticleAdListener.
        val adLoaderBuilder = AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
            .forNativeAd(MultiCallback(this, adLayout, 0))

        val adOptions = NativeAdOptions.Builder()
            .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
            .build()

        adLoaderBuilder.withNativeAdOptions(adOptions)

        val adLoader = adLoaderBuilder.withAdListener(ArticleAdListener(this, 0)).build()
        adLoader.loadAd(AdRequest.Builder().build())

        // Back presses go to BackPressedHandler through an enabled callback that is bound to this
        // activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, BackCallback(true, BackPressedHandler(this, 1)))
    }

    /*
     * Article menu
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.article, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.action_switch)
        // The switch item is visible only while aopt is off; action_switch then reloads the
        // article through hopUrl.
        item?.setVisible(prefs.getBoolean("aopt", true).not())
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Until the WebView has an address, every item is reported as unhandled and none of the
        // actions below run.
        if (binding.webView.url == null) {
            return false
        }
        if (item.itemId == R.id.action_share) {
            // Open-in-browser uses the plain article address when coptimizeopen is on (default
            // true). Otherwise it uses a hopUrl address carrying only c and u. Without a newsItem
            // it falls back to the WebView's current address.
            var url = binding.webView.url
            if (newsItem != null) {
                if (prefs.getBoolean("coptimizeopen", true)) {
                    url = newsItem?.url
                } else {
                    try {
                        url = NewsItem.hopUrl + "?c=" +
                                (if (prefs.getBoolean("comments", true)) "1" else "0") + "&u=" + URLEncoder.encode(newsItem?.url, "utf-8")
                    } catch (e: UnsupportedEncodingException) {
                        Log.w("LIBERTY", "Encoding error in url")
                    }
                }
            }
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } else if (item.itemId == R.id.action_copy) {
            try {
                // Copy resolves the address the same way as share, except that its hopUrl form
                // carries only u. An encoding failure leaves the WebView's address in place.
                var url = binding.webView.url
                if (newsItem != null) {
                    var articleUrl = newsItem?.url
                    if (articleUrl != null) {
                        if (prefs.getBoolean("coptimizeopen", true)) {
                            url = articleUrl
                        } else {
                            try {
                                articleUrl = NewsItem.hopUrl + "?u=" + URLEncoder.encode(articleUrl, "utf-8")
                                url = articleUrl
                            } catch (e: UnsupportedEncodingException) {
                                Log.w("LIBERTY", "Encoding error in url")
                            }
                        }
                    }
                }
                try {
                    lifecycleScope.launch {
                        // suspendCoroutineUninterceptedOrReturn hands this coroutine's
                        // continuation to TitleSaveCoroutine, which either returns a result at
                        // once or suspends and resumes the coroutine later.
                        suspendCoroutineUninterceptedOrReturn { TitleSaveCoroutine(this@ArticleActivity, ValueHolder(url), null).invoke(this, it) }
                    }
                } catch (e: Exception) {
                    Log.e("LIBERTY", e.message, e)
                }
            } catch (e: Exception) {
                Log.e("LIBERTY", e.message, e)
            }
        } else if (item.itemId == R.id.action_refresh) {
            binding.webView.reload()
        } else if (item.itemId == R.id.action_report) {
            // The report mail quotes the WebView's address, decoded from URL encoding, together
            // with the app version. If decoding or starting the chooser throws, the error is
            // logged and no chooser appears.
            val i = Intent(Intent.ACTION_SEND)
            i.type = "text/plain"
            i.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@mailhost.example"))
            i.putExtra(Intent.EXTRA_SUBJECT, "Broken link - The Report")
            try {
                i.putExtra(Intent.EXTRA_TEXT, "Broken article link - [" + URLDecoder.decode(binding.webView.url, "utf-8") + "]. Please include screenshot when possible.\n App Version:" + AppNetwork.getApplicationVersion(this))
                startActivity(Intent.createChooser(i, "Send Email"))
            } catch (e: Exception) {
                Log.e("LIBERTY", e.message, e)
            }
        } else if (item.itemId == R.id.action_switch) {
            try {
                // Unlike the address built in onCreate, this one omits s, xu and hm, and it loads
                // in place even if newsItem is null.
                val url = NewsItem.hopUrl + "?u=" + URLEncoder.encode(newsItem?.url, "utf-8") +
                        "&n=" + (if (prefs.getBoolean("dark_mode", false)) "1" else "0") +
                        "&c=" + (if (prefs.getBoolean("comments", true)) "1" else "0") +
                        "&pn=" + URLEncoder.encode(prefs.getString("pname", "Anonymous"), "utf-8")
                binding.webView.loadUrl(url)
            } catch (e: UnsupportedEncodingException) {
                Log.w("LIBERTY", e)
            }
        } else if (item.itemId == R.id.action_bookmark) {
            // The bookmark row stores the title of the first entry in texts and the article
            // address. insert returns -1 on failure, which selects the error toast. The database
            // and helper are closed after each attempt.
            val helper = FavouritesDbHelper(this)
            val newsItem = newsItem
            if (newsItem != null) {
                val title = newsItem.texts[0].title
                val url = newsItem.url
                val db = helper.writableDatabase
                val values = ContentValues()
                values.put("title", title)
                values.put("url", url)
                val rowId = db.insert("favourites", null, values)
                val context = helper.context
                if (rowId != -1L) Toast.makeText(context, R.string.bookmark, Toast.LENGTH_SHORT).show()
                else Toast.makeText(context, R.string.bookmark_err, Toast.LENGTH_SHORT).show()
                db.close()
                helper.close()
            }
        }
        // The return value comes from the superclass even when a branch above has acted on the
        // item.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows a non-cancelable wait dialog, then fetches article text for url with loadArticleText
     * on the IO dispatcher. It then builds a share chooser whose text is the given text, a space,
     * and that result. Call it from the main thread: the dialog is created before suspending, and
     * the call resumes on the caller's dispatcher. The dialog is dismissed before any chooser
     * starts, and nothing opens when no activity can handle the share.
     */
    suspend fun sharingMenuClick(url: String?, text: String?) {
        val builder = AlertDialog.Builder(this)
        builder.setView(R.layout.dialog_loader)
        builder.setCancelable(false)
        builder.setTitle("Please wait ..")
        val dialog = builder.create()
        dialog.show()
        val result = withContext(Dispatchers.IO) { loadArticleText(url, this@ArticleActivity) }
        val shareIntent = ShareCompat.IntentBuilder(this).setType("text/plain")
            .setSubject(resources.getString(R.string.app_name))
            .setText("$text $result")
            .setChooserTitle(R.string.app_name)
            .createChooserIntent()
        dialog.dismiss()
        if (shareIntent.resolveActivity(packageManager) != null) {
            startActivity(Intent.createChooser(shareIntent, "Share this news article!"))
        }
    }

    public override fun onDestroy() {
        // Releases the banner ad, if adView was set, before the activity is torn down.
        adView?.destroy()
        super.onDestroy()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The WebView is destroyed as soon as the window detaches, so binding.webView must not be
        // used after this point.
        binding.webView.destroy()
    }

    public override fun onPause() {
        super.onPause()
        // The WebView is paused and resumed together with the activity, so page work stops while
        // the activity is in the background.
        binding.webView.onPause()
    }

    public override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    companion object {
        /** Runs sharingMenuClick for a coroutine that hands in its continuation. */
        @JvmStatic
        fun shareArticle(activity: ArticleActivity, url: String?, text: String?, continuation: Continuation<Any?>): Any? =
            (suspend { activity.sharingMenuClick(url, text) }).startCoroutineUninterceptedOrReturn(continuation)
    }
}
