/*
 * Builds the main news screen: it inflates the layout, checks that the app bar, pager, tabs and
 * toolbar exist, restores the last article list from shared preferences and hands it to a
 * NewsAdapter. It then fetches fresh news when the cached list is short or the "update" preference
 * is on. fetchNews downloads on the IO dispatcher, trying a primary and then a fallback host, and
 * parseNews turns the JSON into NewsItem objects, carrying over read flags from the adapter's
 * current articles. The new list replaces the adapter's articles, and onStop writes them back as
 * JSON under "_ld" for the next onCreate. newsAdapter must be set before any fetch, since both
 * companion methods read it through the activity.
 */
package us.garvevan.daily.free

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.MobileAds
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.FirebaseApp
import com.google.firebase.installations.FirebaseInstallations
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.URL
import unnamed.ActivityBinding
import unnamed.BaseActivity
import unnamed.Checks
import unnamed.NewsAdapter
import unnamed.PrefChangeListener
import unnamed.PrefManager
import unnamed.SectionPageListener
import unnamed.SectionPagerAdapter
import us.garvevan.daily.free.model.NewsItem

class MainActivity : BaseActivity() {

    /**
     * Opened lazily on first use, under the name PrefManager gives for this context; onCreate,
     * onStop and the fetch code all share this one instance.
     */
    val mPrefs: SharedPreferences by lazy {
        getSharedPreferences(PrefManager.defaultPrefsName(this), MODE_PRIVATE)
    }
    private lateinit var binding: ActivityBinding
    /**
     * Assigned in onCreate before any fetch is launched; fetchNews and parseNews reach it through
     * the activity, so neither may run before onCreate has set it.
     */
    lateinit var newsAdapter: NewsAdapter
    private lateinit var prefListener: PrefChangeListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflated without a parent so the required views can be checked before setContentView.
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // missingId tracks the view being checked, and the nested checks stop at the first absent
        // one, so the exception names that view. For example, if the pager exists but the tabs do
        // not, missingId is left at R.id.tabs.
        var missingId = R.id.appbar
        var toolbar: Toolbar? = null
        if (Checks.findChildViewById<AppBarLayout>(R.id.appbar, view) != null) {
            missingId = R.id.view_pager
            if (Checks.findChildViewById<ViewPager>(R.id.view_pager, view) != null) {
                missingId = R.id.tabs
                if (Checks.findChildViewById<TabLayout>(R.id.tabs, view) != null) {
                    missingId = R.id.toolbar
                    toolbar = Checks.findChildViewById<Toolbar>(R.id.toolbar, view)
                }
            }
        }
        // toolbar is non-null only when all four views were found, so this one check covers all of
        // them.
        if (toolbar == null)
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        // The root is cast to CoordinatorLayout, so the layout's root must be one.
        binding = ActivityBinding(view as CoordinatorLayout, toolbar, 3)

        // The night mode is chosen from "dark_mode" on each creation, false by default.
        if (mPrefs.getBoolean("dark_mode", false))
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        else
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        setContentView(binding.rootView)

        setSupportActionBar(binding.toolbar)
        setTitle(R.string.app_name)
        val viewPager: ViewPager = findViewById(R.id.view_pager)

        // The "column" preference is stored as a string, default "4", and picks both the section
        // and the starting tab; it must be numeric and within the range of Section values. For
        // example, "2" selects the third Section and the third page.
        val column = (mPrefs.getString("column", "4") ?: "4").toInt()
        val section = NewsItem.Section.values()[column]

        // Cache load (Keep old article)
        val articleList: ArrayList<NewsItem> =
            mPrefs.getString("_ld", null)
                ?.let {
                    // The anonymous TypeToken keeps the ArrayList<NewsItem> element type, which a
                    // plain class literal would lose to erasure; a cache Gson cannot parse gives
                    // an empty list instead of stopping start-up.
                    try {
                        Gson().fromJson<ArrayList<NewsItem>>(it, object : TypeToken<ArrayList<NewsItem>>() {}.type)
                    } catch (ex: java.lang.Exception) {
                        ArrayList()
                    }
                } ?: ArrayList()

        newsAdapter = NewsAdapter(mPrefs, this, articleList, section)

        viewPager.adapter = SectionPagerAdapter(this)
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
        // Set after setupWithViewPager so the tab strip follows the saved column.
        viewPager.currentItem = column

        viewPager.addOnPageChangeListener(SectionPageListener(this))

        // A fetch starts when fewer than five articles are shown or "update" is true (default
        // true), so with default settings every start refreshes.
        if (newsAdapter.shownArticles.size < 5 || mPrefs.getBoolean("update", true))
            // Launched in lifecycleScope, so the fetch is cancelled when the activity is
            // destroyed.
            lifecycleScope.launch { fetchNews(this@MainActivity) }
        // The listener is kept in a field because SharedPreferences holds its listeners weakly;
        // without this reference it could be collected and stop receiving changes.
        prefListener = PrefChangeListener(this, 0)
            .apply { mPrefs.registerOnSharedPreferenceChangeListener(this) }

        MobileAds.initialize(this)
        Log.d("LIBERTY", "InMobi Init")

        FirebaseApp.initializeApp(this)
        // The token result is only logged; a failure returns early from the callback and nothing
        // else waits on it.
        FirebaseInstallations.getInstance().getToken(false)
            .addOnCompleteListener {
                if (!it.isSuccessful) {
                    Log.w("LIBERTY", "Installation Token not available")
                    return@addOnCompleteListener
                }
                Log.w("LIBERTY", "Installation Token available")
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Registered in onCreate, before the activity is started, as the registry requires for
            // launchers tied to a lifecycle owner; each registration takes a new number from
            // nextRequestCode for its key, and the callback only logs a refusal.
            val launcher = activityResultRegistry.register(
                "activity_rq#" + nextRequestCode.getAndIncrement(),
                this,
                ActivityResultContracts.RequestPermission()
            ) { granted ->
                if (granted != true)
                    Log.w("LIBERTY", "Post Notification not granted [$granted]")
            }

            // POST_NOTIFICATIONS is a runtime permission only from API 33, so the request is made
            // only there, although the launcher is registered from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.menu, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_fav ->
                startActivity(
                    Intent(this, FavouriteActivity::class.java)
                )

            R.id.menu_search ->
                onSearchRequested()

            R.id.menu_refresh ->
                lifecycleScope.launch { fetchNews(this@MainActivity) }

            // forEach returns Unit, so also runs once after every article is flagged and one
            // notifyDataSetChanged redraws them all; the flags then reach the next parseNews
            // through this list.
            R.id.menu_mark_all ->
                newsAdapter.articles.forEach {
                    it.isRead = true
                }.also {
                    newsAdapter.notifyDataSetChanged()
                }

            R.id.menu_settings ->
                startActivity(
                    Intent(this, SettingsActivity::class.java)
                )

            R.id.menu_contact ->
                startActivity(
                    Intent(Intent.ACTION_VIEW)
                        .apply {
                            data = Uri.parse("https://feed.example/daily-landing/contact.html")
                        }
                )

            // The share intent is wrapped in a chooser so the user picks the app to send with.
            R.id.menu_recommendation -> startActivity(
                Intent(Intent.ACTION_SEND)
                    .apply {
                        type = "text/plain"
                        putExtra(
                            Intent.EXTRA_SUBJECT,
                            "Recommendation for Liberty Daily App"
                        )
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "Let me recommend you this App https://play.google.com/store/apps/details?id=${packageName}\n"
                        )
                        putExtra(
                            Intent.EXTRA_TITLE,
                            "Recommendation for Liberty Daily App"
                        )
                    }
                    .let { Intent.createChooser(it, "Send App Recommendation") }
            )
            else ->
                return super.onOptionsItemSelected(item)
        }
        // Every handled item returns true; unknown ids go to the superclass.
        return true
    }

    override fun onStop() {
        super.onStop()

        // Serialised on every stop so the next onCreate can restore the list, read flags included,
        // from "_ld".
        val articles = Gson().toJson(newsAdapter.articles)

        mPrefs.edit()
            ?.putString("_ld", articles)
            ?.apply()
    }

    companion object {

        const val FIRST_INDEX = 0

        /**
         * Tries the primary host, then the fallback host. An exception from URL, readText or
         * parseNews gives null, so a feed that does not parse also triggers the fallback.
         */
        suspend fun fetchNews(activity: MainActivity) {
            (withContext(Dispatchers.IO) {
                try {
                    parseNews(activity, URL("https://feed.example/daily").readText())
                } catch (ex: Exception) {
                    null
                }
            } ?: withContext(Dispatchers.IO) {
                try {
                    parseNews(activity, URL("https://cf.feed.example/daily").readText())
                } catch (ex: Exception) {
                    null
                }
            })
                ?.also {
                    // Back on the caller's dispatcher, the main thread when launched from
                    // lifecycleScope, articles is assigned before filterArticles is called, then
                    // the shown list is cleared and refilled in place. An empty list is not null,
                    // so it counts as a successful update.
                    activity.newsAdapter
                        .apply {
                            articles = it
                            shownArticles.clear()
                            shownArticles.addAll(filterArticles())
                        }
                        .notifyDataSetChanged()

                    Snackbar.make(activity.binding.rootView, R.string.update_info, Snackbar.LENGTH_SHORT)
                        .apply {
                            setActionTextColor(Color.RED)
                        }
                        .show()
                }
                ?: Snackbar.make(activity.binding.toolbar, R.string.update_error, Snackbar.LENGTH_INDEFINITE)
                    .apply {
                        setAction(R.string.update_retry) {
                            activity.lifecycleScope.launch { fetchNews(activity) }
                        }
                        setActionTextColor(Color.RED)
                    }
                    .show()
        }

        /**
         * Ids run across all sections from 0, and the section is the position in the outer "R"
         * array. For R = [[a,b],[c]], a, b and c get ids 0, 1 and 2 in sections 0, 0 and 1. An
         * exception is logged and thrown again.
         */
        internal fun parseNews(activity: MainActivity, message: String?): ArrayList<NewsItem> {
            val list = ArrayList<NewsItem>()
            var id = 0L

            try {
                if (message != null) {
                    val jsonObj = JSONObject(message)
                    val jsonArticles = jsonObj.getJSONArray("R")
                    // Read flags are keyed by URL, so an article keeps its read state across
                    // refreshes even though its id is assigned anew.
                    val url2readMap = HashMap<String, Boolean>()
                    if (activity.newsAdapter.articles.isNotEmpty())
                        activity.newsAdapter.articles.forEach {
                            if (it.isRead) url2readMap[it.url] = true
                        }
                    // hopUrl and forceOpen are set on NewsItem's companion, so one value holds for
                    // all items; "F" counts as false when absent.
                    NewsItem.let {
                        it.hopUrl = jsonObj.getString("H")
                        it.forceOpen = jsonObj.has("F") && jsonObj.getBoolean("F")
                    }

                    for (sect in 0 until jsonArticles.length()) {
                        val jsonSect = jsonArticles.getJSONArray(sect)
                        for (count in 0 until jsonSect.length()) {
                            NewsItem(
                                jsonSect.getJSONObject(count),
                                sect,
                                id++
                            )
                                .also { if (url2readMap.containsKey(it.url)) it.isRead = true }
                                .also { list.add(it) }
                        }
                    }
                }
            } catch (ex: java.lang.Exception) {
                Log.e("LIBERTY", ex.message, ex)
                // fetchNews catches this and moves on to the fallback host.
                throw ex
            }

            return list
        }
    }

}
