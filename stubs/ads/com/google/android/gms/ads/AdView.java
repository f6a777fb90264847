// Stand-in for the Mobile Ads SDK banner view (only destroy() is used).
package com.google.android.gms.ads;

public class AdView {
    public void destroy() {}
}
