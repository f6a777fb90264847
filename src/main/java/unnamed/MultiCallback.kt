/*
 * Serves three unrelated callbacks, each of which casts owner and target to the types it needs. As
 * a preference change handler, it plays a sample sound for the chosen alert value and shows the
 * chosen entry as the list summary. As a disposable, it cancels owner and runs target. As a native
 * ad listener, it fills an ad layout from the loaded ad and places it in a frame. The kind field
 * is not read here, so an owner or target of the wrong type fails only at its cast.
 */
package unnamed

import android.media.RingtoneManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import java.io.Serializable
import us.garvevan.daily.free.ArticleActivity
import us.garvevan.daily.free.PreferenceFragment
import us.garvevan.daily.free.R

class MultiCallback(
    val owner: Any,
    val target: Any,
    val kind: Int
) : NativeAd.OnNativeAdLoadedListener, PreferenceChangeHandler, Disposable {
    override fun onPreferenceChange(preference: Preference, serializable: Serializable?) {
        owner as PreferenceFragment
        // A null value takes the else branch and gets the default notification sound.
        val value = serializable as String?
        val uri = when(value) {
            "bike" -> Uri.parse("android.resource://${owner.activity?.packageName}/" + R.raw.bike)
            "glass" -> Uri.parse("android.resource://${owner.activity?.packageName}/" + R.raw.glass)
            "siren" -> Uri.parse("android.resource://${owner.activity?.packageName}/" + R.raw.siren)
            "mission" -> Uri.parse("android.resource://${owner.activity?.packageName}/" + R.raw.mission)
            else -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }
        // Nothing plays once the fragment is detached, because activity is then null.
        if (uri != null) owner.activity?.let { RingtoneManager.getRingtone(it, uri)?.play() }
        target as ListPreference
        // The summary shows the readable entry at the same index as the stored value.
        target.summary = target.entries[target.findIndexOfValue(value)]
    }
    override fun dispose() {
        (owner as Cancellable).cancel()
        (target as CleanupTask).run()
    }
    override fun onNativeAdLoaded(ad: NativeAd) {
        owner as ArticleActivity
        target as FrameLayout
        // The previous ad is destroyed before the new one is kept, so the activity holds one ad at
        // a time.
        owner.nativeAd?.destroy()
        owner.nativeAd = ad
        val layoutInflater: LayoutInflater = owner.layoutInflater
        val nativeAdView: NativeAdView = layoutInflater.inflate(R.layout.activity_article_native_ad, null) as NativeAdView
        // Asset views are registered on the ad view before setNativeAd, so the ads library can map
        // each asset to its view.
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
        nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)
        nativeAdView.starRatingView = nativeAdView.findViewById(R.id.ad_stars)
        nativeAdView.advertiserView = nativeAdView.findViewById(R.id.ad_advertiser)
        (nativeAdView.headlineView as TextView).text = ad.headline
        // Absent optional assets are hidden with GONE, so they take no space in the layout.
        if(ad.body == null) {
            nativeAdView.bodyView?.visibility = View.GONE
        } else {
            nativeAdView.bodyView?.visibility = View.VISIBLE
            (nativeAdView.bodyView as? TextView)?.text = ad.body
        }
        if(ad.callToAction == null) {
            nativeAdView.callToActionView?.visibility = View.GONE
        } else {
            nativeAdView.callToActionView?.visibility = View.VISIBLE
            (nativeAdView.callToActionView as Button).text = ad.callToAction
        }
        if(ad.icon == null) {
            nativeAdView.iconView?.visibility = View.GONE
        } else {
            (nativeAdView.iconView as ImageView).setImageDrawable(ad.icon?.drawable)
            nativeAdView.iconView?.visibility = View.VISIBLE
        }
        if(ad.starRating == null) {
            nativeAdView.starRatingView?.visibility = View.GONE
        } else {
            (nativeAdView.starRatingView as RatingBar).rating = ad.starRating!!.toFloat()
            nativeAdView.starRatingView?.visibility = View.VISIBLE
        }
        if(ad.advertiser == null) {
            nativeAdView.advertiserView?.visibility = View.GONE
        } else {
            (nativeAdView.advertiserView as TextView).text = ad.advertiser
            nativeAdView.advertiserView?.visibility = View.VISIBLE
        }
        nativeAdView.setNativeAd(ad)
        // Clearing the frame first leaves only the newest ad view on screen.
        target.removeAllViews()
        target.addView(nativeAdView)
    }
}
