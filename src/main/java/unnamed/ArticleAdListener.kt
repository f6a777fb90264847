package unnamed

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import us.garvevan.daily.free.ArticleActivity

/** The article's ad: without one the screen carries on with an empty ad area. */
class ArticleAdListener(val activity: ArticleActivity, val kind: Int) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.w("LIBERTY", "No ad: " + error.message)
    }
}
